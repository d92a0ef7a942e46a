/*
 * Drives the shop screens of the app under Robolectric, starting every test from shop(), which
 * opens WangzhanAct with its home content loaded. From there the tests tap views, follow each
 * started activity with next and use waitFor to let asynchronous loads finish. They then assert on
 * the texts shown and on the last request StandIn holds for an endpoint. The tests cover the city
 * picker round trip, the home catalogue, filtering services by category, buying a product,
 * searching service points and stepping between news articles.
 */
package com.obritor;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obritor.bean.Home;
import com.obritor.bean.ServerCenter;
import com.obritor.sheb.Sheb_quyu_activity;
import com.obritor.shengminghuan.R;
import com.obritor.shop.CitySelectActivity;
import com.obritor.shop.ConfimIndentAct;
import com.obritor.shop.DetailsAct;
import com.obritor.shop.ServicePoint;
import com.obritor.shop.ServicePointDetails;
import com.obritor.ui.MainActivity;
import com.obritor.ui.WangzhanAct;
import com.obritor.wz_notice.NoticeDetails;
import com.obritor.wz_notice.NoticeListAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import standin.Shop;
import standin.StandIn;

import static com.obritor.DeviceSettingsV1Test.refused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop: home, services, details, service points, news. */
public class ShopTest extends AppTestBase {

    /** Logs in through the login screen and opens the shop from the main screen's 网站 tab; its home has loaded. */
    WangzhanAct shop() {
        account("1");
        MainActivity main = login();
        click(main, R.id.layout4);
        WangzhanAct wz = next(main, WangzhanAct.class);
        // The home content loads asynchronously, so waiting until server_lay has child rows lets
        // callers assert on the catalogue without racing that load.
        waitFor(() -> ((ViewGroup) wz.findViewById(R.id.server_lay)).getChildCount() > 0);
        return wz;
    }

    @Test
    public void homeCityPickerListsTheCitiesAndShowsThePick() {
        WangzhanAct wz = shop();
        click(wz, R.id.city);
        // Robolectric only records activities started for a result, so the picker is launched by
        // hand from the intent WangzhanAct sent.
        ShadowActivity.IntentForResult r = forResult(wz);
        CitySelectActivity c = launch(CitySelectActivity.class, r.intent);
        ListView l = c.findViewById(R.id.listview);
        assertEquals(3, l.getAdapter().getCount());
        // Clicking position 1 must set result code 99 on the picker; once that result reaches
        // WangzhanAct, the city view must read 上海市 (Shanghai).
        l.performItemClick(null, 1, 1);
        assertEquals(99, shadowOf(c).getResultCode());
        // The result is fed back with a null data intent, so the city shown cannot come from the
        // returned intent.
        shadowOf(wz).receiveResult(r.intent, 99, null);
        idle();
        assertEquals("上海市", text(wz, R.id.city));
    }

    @Test
    public void homeShowsTheCatalogueAndItsRowsOpenDetailsAndNews() {
        WangzhanAct wz = shop();
        assertEquals("守护手环 S1", text(wz, R.id.product_title));
        assertEquals("¥599.00", text(wz, R.id.product_price));
        ViewGroup servers = wz.findViewById(R.id.server_lay), notices = wz.findViewById(R.id.notice_lay);
        // Five service rows and three news rows are expected; the tap on index 2 below relies on
        // that order to reach 血压血糖检测, whose id is 203.
        assertEquals(5, servers.getChildCount());
        assertEquals(3, notices.getChildCount());
        assertTrue(shown(wz.findViewById(R.id.indicator))); // two banners
        assertTrue(shown(wz.findViewById(R.id.float_shopcar)));

        servers.getChildAt(2).performClick();
        DetailsAct d = next(wz, DetailsAct.class);
        // Waiting on the title covers the detail load that the tap on the third service row
        // starts.
        waitFor(() -> text(d, R.id.title).equals("血压血糖检测"));
        assertEquals("203", StandIn.get().last("api_product_or_server_detail").p("id"));
        // A service detail shows addShopcar, while the product detail in productDetailsBuyNow
        // hides it.
        assertTrue(shown(d.findViewById(R.id.addShopcar)));

        notices.getChildAt(0).performClick();
        NoticeDetails n = next(wz, NoticeDetails.class);
        waitFor(() -> text(n, R.id.title).length() > 0);
        // The first news row has no earlier article, so its pre line ends in 没有了 ("none").
        assertTrue(text(n, R.id.pre).endsWith("没有了"));
    }

    @Test
    public void serviceTabListsServicesAndFiltersThemByCategory() {
        WangzhanAct wz = shop();
        click(wz, R.id.layout2);
        ListView l = list(wz, R.id.pull_list);
        // The service tab lists the same five services as the home page.
        waitFor(() -> rows(l) == 5);
        click(wz, R.id.filter);
        waitFor(() -> popup() != null);
        ListView pop = popup().getContentView().findViewById(R.id.list);
        assertEquals("全部服务", pop.getAdapter().getItem(0).toString());
        pop.performItemClick(null, 2, 2); // 健康检测
        // Filter position 2 leaves one row, and the list request then carries category_id 2;
        // position 0 is 全部服务 ("all services").
        waitFor(() -> rows(l) == 1);
        assertEquals("2", StandIn.get().last("api_server_lists").p("category_id"));
        // Position 1, not 0, is the single service's row, and its DetailsAct receives the product
        // as the serializable extra "product".
        l.performItemClick(null, 1, 0);
        assertEquals("血压血糖检测", ((Home.PRODUCT) next(wz, DetailsAct.class).getIntent().getSerializableExtra("product")).title);
    }

    @Test
    public void productDetailsBuyNow() {
        WangzhanAct wz = shop();
        click(wz, R.id.product_lay);
        DetailsAct d = next(wz, DetailsAct.class);
        waitFor(() -> text(d, R.id.title).equals("守护手环 S1"));
        // The product detail hides addShopcar and, with no reviews, shows no_pingjia.
        assertFalse(shown(d.findViewById(R.id.addShopcar)));
        assertTrue(shown(d.findViewById(R.id.no_pingjia)));
        click(d, R.id.buy);
        refused(user, () -> dialog(R.id.buy_now)); // a refused cart add shows the server's message and opens no order
        assertNull(shadowOf(d).getNextStartedActivity());
        click(d, R.id.buy);
        // One tap on plus raises the quantity to 2, which the cart row's num and the total of 2 ×
        // ¥599.00 = ¥1198.00 confirm.
        dialog(R.id.plus);
        dialog(R.id.buy_now);
        ConfimIndentAct c = next(d, ConfimIndentAct.class);
        // Exactly one cart row may exist for the user, so the refused attempt above left nothing
        // in the cart.
        List<Map<String, Object>> cart = Shop.list(user.id, "cart");
        assertEquals(1, cart.size());
        assertEquals(2, cart.get(0).get("num"));
        // The order screen is handed the new cart row's id as cart_id.
        assertEquals(cart.get(0).get("id"), c.getIntent().getStringExtra("cart_id"));
        waitFor(() -> text(c, R.id.moneySum).equals("¥1198.00"));
    }

    @Test
    public void servicePointsAreSearchedByWordsAndAreaAndShowTheirDetails() {
        WangzhanAct wz = shop();
        click(wz, R.id.service_point);
        ServicePoint p = next(wz, ServicePoint.class);
        type(p, R.id.search_key, "徐汇");
        ListView l = p.findViewById(R.id.list);
        // The adapter can still be null before the first search returns, hence the null check
        // before counting.
        waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 1);
        assertEquals("徐汇", StandIn.get().last("api_get_around_centers").p("serach_address"));
        l.performItemClick(null, 0, 0);
        ServicePointDetails s = next(p, ServicePointDetails.class);
        waitFor(() -> text(s, R.id.center_title).equals("徐汇养老服务中心"));
        assertEquals("021-50000002", text(s, R.id.center_phone));

        // an area from the region picker: its ids go as the path and its names into the search field
        click(p, R.id.sel_address);
        ShadowActivity.IntentForResult r = forResult(p);
        // The area button must start Sheb_quyu_activity with request code 127; the test then
        // answers with result code 1007 and the picker's extras itself.
        assertEquals(127, r.requestCode);
        assertEquals(Sheb_quyu_activity.class.getName(), r.intent.getComponent().getClassName());
        shadowOf(p).callOnActivityResult(127, 1007, new Intent().putExtra("sf_id", "310000").putExtra("cs_id", "310100")
                .putExtra("dq_id", "310115").putExtra("dizhi", "上海市上海市浦东新区"));
        waitFor(() -> l.getAdapter().getCount() == 1 && ((ServerCenter) l.getAdapter().getItem(0)).title.equals("浦东养老服务中心"));
        // The three ids are joined with hyphens, so 310000, 310100 and 310115 become
        // 310000-310100-310115.
        assertEquals("310000-310100-310115", StandIn.get().last("api_get_around_centers").p("path"));
        settle(); // the area choice searches twice
        type(p, R.id.search_key, "没有这个网点");
        // A search without a match must show err_tip.
        waitFor(() -> shown(p.findViewById(R.id.err_tip)));
    }

    @Test
    public void newsListOpensAnArticleThatStepsToTheNextOne() {
        WangzhanAct wz = shop();
        click(wz, R.id.notice_more);
        NoticeListAct n = next(wz, NoticeListAct.class);
        ListView l = n.findViewById(R.id.list);
        waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
        // The first two titles are read from the list itself, so the list needs at least two rows.
        String first = ((Home.NOTICE) l.getAdapter().getItem(0)).title, second = ((Home.NOTICE) l.getAdapter().getItem(1)).title;
        l.performItemClick(null, 0, 0);
        NoticeDetails d = next(n, NoticeDetails.class);
        waitFor(() -> text(d, R.id.title).equals(first));
        assertEquals("下一篇: " + second, text(d, R.id.next));
        click(d, R.id.next);
        // The same NoticeDetails instance must change its title, so stepping to the next article
        // reloads in place rather than opening a new screen.
        waitFor(() -> text(d, R.id.title).equals(second));
        // After that step the pre link reads 上一篇: followed by the first title, mirroring the next
        // link checked above.
        assertEquals("上一篇: " + first, text(d, R.id.pre));
    }
}
