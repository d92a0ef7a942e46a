/*
 * Drives the shop flows end to end. Each test signs in through LoginActivity on a fresh account,
 * then seeds cart lines, orders or balances on the server through post or the Shop helpers. It
 * then opens the screens, clicks and types as a user would, and checks both what the screens show
 * and what the server recorded. A screen started for a result is brought up from its recorded
 * intent, and answer hands its result back as the system would. post sends the signed-in user's id
 * and key, so it must run after signedIn.
 */
package com.obritor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obritor.base.Config;
import com.obritor.bean.Home;
import com.obritor.bean.ServiceDetails;
import com.obritor.shengminghuan.R;
import com.obritor.shop.ConfimIndentAct;
import com.obritor.shop.DetailsAct;
import com.obritor.shop.GoodsListAct;
import com.obritor.shop.InvoiceAct;
import com.obritor.shop.PersonBalancePaidFragment;
import com.obritor.shop.PersonBankPaidFragment;
import com.obritor.shop.PersonTopLabActivity;
import com.obritor.shop.ServerTimeAct;
import com.obritor.shop.ShopCar;
import com.obritor.support.uibase.FragmentLoaderActivity;
import com.obritor.ui.WangzhanAct;
import com.obritor.ui.login.LoginActivity;
import com.obritor.wz_geren.WZ_geren_dingdan_Activity;
import com.obritor.wz_geren.WZ_geren_dizhigl_Activity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import standin.Shop;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cart and orders: the cart, a service appointment, confirming an order, paying. */
public class CartPayTest extends AppTestBase {

    /** Logs in through the login screen (with a trade password set on the account). */
    void signedIn() {
        account("1");
        // A trade password of 654321, marked as set, is what the balance test's correct-password
        // case relies on.
        user.dealPassword = "654321";
        user.is_set = "1";
        LoginActivity login = signIn(launch(LoginActivity.class), mobile);
        // Waits only until the login screen starts its next activity, without bringing
        // MainActivity up; later screens read the stored login info.
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
        assertTrue(Config.getLoginInfo().isValid());
    }

    /** A request to the shop server as the signed-in app sends it; returns the reply's data. */
    JsonElement post(String path, String... kv) throws Exception {
        // Each request carries the member id and user_key as the app sends them; extra pairs come
        // as name, value, name, value, and only the values are URL-encoded.
        StringBuilder b = new StringBuilder("home_member_id=" + user.id + "&user_key=" + user.user_key);
        for (int i = 0; i < kv.length; i += 2) b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.devicehub.example/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) { o.write(b.toString().getBytes(StandardCharsets.UTF_8)); }
        // Returns only the data member of the JSON reply, such as the new line id for a cart add
        // or the order id for a confirm.
        return JsonParser.parseReader(new java.io.InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject().get("data");
    }

    String addProduct(String id, int num) throws Exception {
        // Type 2 with status 1 adds a product line of num items; order uses type 1 for a service
        // line.
        return post("AppUserCommon/Cart/api_user_cart_add", "goods_id", id, "type", "2", "status", "1", "num", "" + num).getAsString();
    }

    /** An unpaid order of the service 203 (30.00) made as ServerTimeAct's buy and ConfimIndentAct do. */
    String order() throws Exception {
        // The service goes in with a one-entry server_list (n the count, t the slot, p the price);
        // the line is then balanced and confirmed, and the confirm's data is the order id.
        String cart = post("AppUserCommon/Cart/api_user_cart_add", "goods_id", "203", "type", "1", "status", "2", "vins_no", vins,
                "server_list", "[{\"n\":\"1\",\"t\":\"2030-01-02 09:00\",\"p\":\"30.00\"}]").getAsString();
        post("AppUserCommon/Cart/api_user_carts_balance", "cart_arr_id", "[\"" + cart + "\"]");
        return post("AppUserCommon/Cart/api_user_carts_confirm").getAsString();
    }

    /** Hands the result that `child` set back to `from`, as the system does when it finishes. */
    static void answer(Activity from, ShadowActivity.IntentForResult r, Activity child) {
        // The request code comes from the recorded start, and the result code and intent come from
        // what the child set, so the caller's onActivityResult sees a normal return.
        shadowOf(from).callOnActivityResult(r.requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    static String txt(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Finds the view inside the first attached fragment of the given class and fails with that
     * class's name when none is attached.
     */
    static View in(Activity a, Class<? extends Fragment> f, int id) {
        for (Fragment x : ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (f.isInstance(x)) return x.getView().findViewById(id);
        throw new AssertionError(f.getName());
    }

    @Test
    public void cartSelectsTotalsDeletesAndSettlesTheChosenLines() throws Exception {
        signedIn();
        addProduct("101", 2);
        String keep = addProduct("102", 1);
        WangzhanAct wz = launch(WangzhanAct.class);
        click(wz, R.id.float_shopcar);
        FragmentLoaderActivity car = launch(FragmentLoaderActivity.class, forResult(wz).intent);
        ListView l = list(car, R.id.pull_list);
        waitFor(() -> rows(l) == 2);
        row(l, 1).findViewById(R.id.sel_service_info).performClick(); // a product line has no days
        ServerTimeAct st = next(car, ServerTimeAct.class);
        waitFor(() -> StandIn.get().last("api_user_cart_server_detail") != null);
        // settle lets the detail reply land, so the empty list is checked after the load and not
        // before it.
        settle();
        assertEquals(0, ((ListView) st.findViewById(R.id.list)).getAdapter().getCount());
        // Nothing is ticked yet, so the total is zero and submitting only toasts.
        assertEquals("¥ 0.00", text(car, R.id.zongjia_tv));
        click(car, R.id.submit);
        assertEquals("请勾选要结算的商品", toast());
        row(l, 0).findViewById(R.id.goodsName).performClick();
        assertEquals("¥ 1198.00", text(car, R.id.zongjia_tv));
        assertEquals("结算(1)", text(car, R.id.submit));
        click(car, R.id.quanxaun_cb);
        assertEquals("¥ 1247.00", text(car, R.id.zongjia_tv));
        assertEquals("结算(2)", text(car, R.id.submit));

        row(l, 0).findViewById(R.id.editBtn).performClick();
        dialog(R.id.support_confirm_ok);
        waitFor(() -> rows(l) == 1);
        assertEquals(1, Shop.list(user.id, "cart").size());
        row(l, 0).findViewById(R.id.goodsName).performClick();
        click(car, R.id.submit);
        ConfimIndentAct c = next(car, ConfimIndentAct.class);
        // Only the kept line's id reaches the confirm screen, as a JSON array holding one string.
        assertEquals("[\"" + keep + "\"]", c.getIntent().getStringExtra("cart_arr_id"));
        waitFor(() -> text(c, R.id.moneySum).equals("¥49.00"));
    }

    /** A cart reply without data (here a login the server no longer knows) shows the empty cart. */
    @Test
    public void cartAnsweredWithoutDataShowsTheEmptyView() throws Exception {
        signedIn();
        addProduct("101", 1);
        // The app still sends the key it logged in with, so the server refuses the cart request
        // and the reply carries no data.
        user.user_key = "expired";
        FragmentLoaderActivity car = launch(FragmentLoaderActivity.class, new Intent().putExtra("fragment1", ShopCar.class));
        waitFor(() -> shown(car.findViewById(R.id.wushuju_liner)));
    }

    /** Taps tomorrow (yyyy-MM-dd) in the calendar, in the next month when it is the 1st. */
    static void tapDay(ServerTimeAct a, String day) {
        GridView g = a.findViewById(R.id.calenderView);
        // Tomorrow on the 1st lies in the next month's grid, so the calendar steps forward once
        // before the search.
        if (day.endsWith("-01")) click(a, R.id.next_month);
        // Each cell's string form is compared with the day; a matching cell is clicked as a tap
        // would, and no match leaves the screen unchanged.
        for (int i = 0; i < g.getAdapter().getCount(); i++)
            if (g.getAdapter().getItem(i).toString().equals(day)) g.performItemClick(null, i, i);
    }

    @Test
    public void appointmentBooksDaysWithTimesIntoTheCartAndChangesThem() throws Exception {
        signedIn();
        // Service 202 at 98.00 is built by hand; shopcar mode makes submitting add the booking to
        // the cart.
        Home.PRODUCT p = new Home.PRODUCT("202");
        p.title = "康复按摩(1小时)";
        p.price = "98.00";
        ServerTimeAct st = launch(ServerTimeAct.class, new Intent().putExtra("product", p).putExtra("mode", "shopcar"));
        // Submitting checks for a device first and then for a time, each with its own toast.
        click(st, R.id.submit);
        assertEquals("请选择设备号", toast());
        click(st, R.id.sel_device);
        ShadowActivity.IntentForResult r = forResult(st);
        assertEquals("2", r.intent.getStringExtra("key"));
        // The device pick is answered under request code 2 with result code 188, carrying the
        // device number as Sb and its name as Nk.
        shadowOf(st).callOnActivityResult(2, 188, new Intent().putExtra("Sb", vins).putExtra("Nk", "张秀英"));
        click(st, R.id.submit);
        assertEquals("请选择服务时间", toast());

        // tomorrow at 00:00: a later day takes any time (the four hours ahead hold only for today)
        Calendar t = Calendar.getInstance();
        t.add(Calendar.DATE, 1);
        // %tF formats as yyyy-MM-dd, the form tapDay compares with the grid cells.
        String day = String.format("%tF", t);
        tapDay(st, day);
        ListView l = st.findViewById(R.id.list);
        // One tap adds one row for the day; deleting it empties the list, and tapping again adds
        // it back.
        assertEquals(1, l.getAdapter().getCount());
        row(l, 0).findViewById(R.id.delete).performClick(); // the last row
        assertEquals(0, l.getAdapter().getCount());
        tapDay(st, day);
        row(l, 0).findViewById(R.id.time).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        TimePicker tp = d.findViewById(R.id.shijian);
        // The time dialog's picker is set to 00:00 and confirmed with queren.
        tp.setCurrentHour(0);
        tp.setCurrentMinute(0);
        d.findViewById(R.id.queren).performClick();
        assertEquals("00:00", txt(row(l, 0).findViewById(R.id.time)));
        CharSequence num = ((TextView) st.findViewById(R.id.buy_num)).getText();
        assertEquals("共计商品1件 \t\t应付金额: ", num.toString());
        // The text is plain, but a single ForegroundColorSpan colours part of it; one service at
        // 98.00 gives ¥98.00.
        assertEquals(1, ((Spanned) num).getSpans(0, num.length(), android.text.style.ForegroundColorSpan.class).length);
        assertEquals("¥98.00", text(st, R.id.buy_total));
        click(st, R.id.submit);
        waitToast("已加入购物车");
        List<Map<String, Object>> cart = Shop.list(user.id, "cart");
        // The saved line holds the chosen device and a slot made of the day plus the picked time.
        assertEquals(vins, cart.get(0).get("vins_no"));
        assertEquals(day + " 00:00", ((Map<?, ?>) ((List<?>) cart.get(0).get("server_list")).get(0)).get("t"));

        // the cart's 选择服务时间 opens it on the line: its days come back and a second one is added
        ServerTimeAct edit = launch(ServerTimeAct.class, new Intent().putExtra("product", p).putExtra("cart_id", (String) cart.get(0).get("id")));
        ListView l2 = edit.findViewById(R.id.list);
        waitFor(() -> l2.getAdapter().getCount() == 1 && text(edit, R.id.sel_device).equals(vins));
        click(edit, R.id.checkAll);
        // A row added for the day without a time blocks submitting; once modify_time sets a time
        // the change saves and the line counts 2.
        tapDay(edit, day);
        click(edit, R.id.submit);
        assertEquals("请选择服务时间", toast());
        click(edit, R.id.checkAll);
        click(edit, R.id.modify_time);
        dialog(R.id.queren);
        click(edit, R.id.submit);
        waitToast("修改成功");
        assertEquals(2, cart.get(0).get("num"));
    }

    /** A cart line whose row price does not divide evenly by its count still totals; months step from the 31st. */
    @Test
    public void appointmentTotalsAnUnevenRowAndStepsMonthsFromThe31st() throws Exception {
        signedIn();
        // One row with n = 3 and a row price of 10, which does not divide evenly.
        String cart = post("AppUserCommon/Cart/api_user_cart_add", "goods_id", "203", "type", "1", "status", "1", "vins_no", vins,
                "server_list", "[{\"n\":\"3\",\"t\":\"2030-01-02 09:00\",\"p\":\"10\"}]").getAsString();
        ServerTimeAct st = launch(ServerTimeAct.class, new Intent().putExtra("product", new Home.PRODUCT("203")).putExtra("cart_id", cart));
        waitFor(() -> ((ListView) st.findViewById(R.id.list)).getAdapter().getCount() == 1);
        // 10 / 3 = 3.333…, shown to two places as ¥3.33.
        assertEquals("¥3.33", text(st, R.id.buy_total));

        // cal is private, so it is reached by reflection.
        java.lang.reflect.Field f = ServerTimeAct.class.getDeclaredField("cal");
        f.setAccessible(true);
        ((Calendar) f.get(st)).set(2030, Calendar.JANUARY, 31); // the screen opened on 31 January
        // Each step must move exactly one month from the 31st, to February and then March, without
        // skipping February for lacking a 31st.
        click(st, R.id.next_month);
        assertEquals("2030年2月", text(st, R.id.text_date));
        click(st, R.id.next_month);
        assertEquals("2030年3月", text(st, R.id.text_date));
    }

    @Test
    public void confirmOrderTakesTheChosenAddressAndInvoiceAndMakesTheOrder() throws Exception {
        signedIn();
        // Two addresses are saved; the first, 王芳, is expected as the default.
        for (String n : new String[]{"王芳", "李明"})
            post("AppUserCommon/Address/api_address_update", "username", n, "telephone", "13900000000", "province", "110000",
                    "city", "110100", "area", "110105", "detailed_address", "建国路 1 号");
        String line = addProduct("102", 2);
        ConfimIndentAct c = launch(ConfimIndentAct.class, new Intent().putExtra("cart_arr_id", "[\"" + line + "\"]").putExtra("type", "shopcar"));
        // 102 twice at 49.00 gives the ¥98.00 waited for.
        waitFor(() -> text(c, R.id.moneySum).equals("¥98.00"));
        assertEquals("王芳", text(c, R.id.consigneeName)); // the default address

        click(c, R.id.address);
        ShadowActivity.IntentForResult r = forResult(c);
        // The picker opens from a copy of the recorded intent, so it gets the caller's extras.
        WZ_geren_dizhigl_Activity pick = launch(WZ_geren_dizhigl_Activity.class, new Intent(r.intent));
        ListView al = list(pick, R.id.list);
        waitFor(() -> rows(al) == 2);
        // Positions count the list's header first, so position 2 is the second address, 李明.
        al.performItemClick(null, 2, 2);
        answer(c, r, pick);
        assertEquals("李明", text(c, R.id.consigneeName));

        click(c, R.id.distributionMethodTv);
        r = forResult(c);
        InvoiceAct inv = launch(InvoiceAct.class, new Intent(r.intent));
        ((android.widget.RadioButton) inv.findViewById(R.id.radio2)).setChecked(true);
        type(inv, R.id.invoice_title, "某某公司");
        type(inv, R.id.invoice_content, "办公用品");
        click(inv, R.id.submit);
        answer(c, r, inv);
        assertEquals("开发票", text(c, R.id.distributionMethodTv));

        click(c, R.id.goodsGroup);
        GoodsListAct goods = next(c, GoodsListAct.class);
        ListView gl = goods.findViewById(R.id.list);
        // The goods list opened from the order shows the single cart line.
        waitFor(() -> gl.getAdapter() != null && gl.getAdapter().getCount() == 1);

        type(c, R.id.remark, "请下午送");
        // Submitting creates the order on the server and opens payment with its id; the order
        // carries 98, the picked address, the invoice title and the remark, and the cart is
        // emptied.
        click(c, R.id.submit);
        PersonTopLabActivity pay = next(c, PersonTopLabActivity.class);
        Map<String, Object> o = Shop.list(user.id, "orders").get(0);
        assertEquals(o.get("id"), pay.getIntent().getStringExtra("order_no"));
        assertEquals(98.0, (double) o.get("money"), 0.001);
        assertEquals("李明", ((Map<?, ?>) o.get("address")).get("username"));
        assertEquals("某某公司", o.get("invoice_rise"));
        assertEquals("请下午送", o.get("remark"));
        assertTrue(Shop.list(user.id, "cart").isEmpty());
    }

    @Test
    public void reviewsOfOrdersShowOnTheDetailsTenToAPage() throws Exception {
        signedIn();
        // Eleven orders, each moved to status 40 and then reviewed, with the review text tagged by
        // its index.
        for (int i = 0; i < 11; i++) {
            String id = order();
            Shop.setOrderStatus(id, 40);
            post("AppUserCommon/Evaluatel/api_user_sub_evaluate", "order_id", id, "content", mobile + "-" + i,
                    "descpric_star_num", "4", "serve_star_num", "5", "speed_star_num", "3");
        }
        // as the cart's picture opens it
        DetailsAct d = launch(DetailsAct.class, new Intent().putExtra("product", new Home.PRODUCT("203")).putExtra("show", true));
        ListView l = d.findViewById(R.id.list);
        // The first page holds ten reviews, newest first, so item 0 is review 10.
        waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 10);
        assertEquals(mobile + "-10", ((ServiceDetails.comment_data) l.getAdapter().getItem(0)).content);
        // With reviews present, the no-review view and the bottom bar stay hidden.
        assertTrue(!shown(d.findViewById(R.id.no_pingjia)) && !shown(d.findViewById(R.id.bottomLayout)));
        d.onPullUpToRefresh(d.findViewById(R.id.scrollView)); // a pull at the end
        waitFor(() -> l.getAdapter().getCount() > 10);
        // The pull must ask for page 2.
        assertEquals("2", StandIn.get().last("api_product_or_server_detail").p("p"));
    }

    /**
     * Balance payment sits in tab 1 and online payment in tab 2, for the order's 30.00.
     */
    PersonTopLabActivity payScreen(String order) {
        // the extras ConfimIndentAct passes
        return launch(PersonTopLabActivity.class, new Intent().putExtra("title", "支付方式").putExtra("lab1", "余额支付")
                .putExtra("fragment1", PersonBalancePaidFragment.class).putExtra("lab2", "在线支付")
                .putExtra("fragment2", PersonBankPaidFragment.class).putExtra("order_no", order).putExtra("pay_money", "¥30.00"));
    }

    @Test
    public void balancePaysOnlyWithTheRightTradePasswordAndEnoughMoney() throws Exception {
        signedIn();
        String id = order();
        // A balance of 10 is below 30.00, so even the right password fails on funds.
        Shop.setBalance(user.id, 10);
        PersonTopLabActivity pay = payScreen(id);
        waitFor(() -> text(pay, R.id.balance).equals("¥ 10.00"));
        assertEquals("¥ 30.00", txt(in(pay, PersonBalancePaidFragment.class, R.id.payMoney)));
        View submit = in(pay, PersonBalancePaidFragment.class, R.id.submit);
        submit.performClick();
        // An empty password is refused at once, with no wait for a reply.
        assertEquals("支付密码为空", toast());
        type(pay, R.id.payPwd, "000000");
        submit.performClick();
        waitToast("交易密码错误");
        type(pay, R.id.payPwd, "654321");
        submit.performClick();
        waitToast("余额不足，请先充值");
        // A refused payment leaves the balance untouched.
        assertEquals(10, Shop.balance(user.id), 0.001);

        // With 100, paying 30 leaves 70, the order moves from unpaid to status 20, and the orders
        // screen opens.
        Shop.setBalance(user.id, 100);
        submit.performClick();
        waitToast("支付成功");
        next(pay, WZ_geren_dingdan_Activity.class);
        assertEquals(70, Shop.balance(user.id), 0.001);
        assertEquals(20, Shop.list(user.id, "orders").get(0).get("status"));
    }

    @Test
    public void onlinePaymentTakesTheChosenChannelAndStaysUnpaid() throws Exception {
        signedIn();
        String id = order();
        PersonTopLabActivity pay = payScreen(id);
        click(pay, R.id.tab2);
        // pay_method opens the channel list for a result.
        in(pay, PersonBankPaidFragment.class, R.id.pay_method).performClick();
        ShadowActivity.IntentForResult r = forResult(pay);
        FragmentLoaderActivity m = launch(FragmentLoaderActivity.class, new Intent(r.intent));
        ((ListView) m.findViewById(R.id.listview)).performItemClick(null, 0, 0); // 微信支付, the first row
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode()); // not the code of backing out
        // The first pick is never handed back, so the channel changes only when the second pick,
        // 支付宝 in row 1, is answered.
        in(pay, PersonBankPaidFragment.class, R.id.pay_method).performClick();
        r = forResult(pay);
        m = launch(FragmentLoaderActivity.class, new Intent(r.intent));
        ((ListView) m.findViewById(R.id.listview)).performItemClick(null, 1, 1); // 支付宝
        answer(pay, r, m);
        assertEquals("支付宝", txt(in(pay, PersonBankPaidFragment.class, R.id.method_name)));

        // Submitting sends api_user_pay with the alipay channel and starts the payment activity
        // for a result.
        in(pay, PersonBankPaidFragment.class, R.id.submit).performClick();
        r = forResult(pay);
        assertEquals("com.obritor.shengminghuan.wxapi.WXPayEntryActivity", r.intent.getComponent().getClassName());
        assertEquals("alipay", StandIn.get().last("api_user_pay").p("channel"));
        PaymentActivity billing = launch(PaymentActivity.class, new Intent(r.intent));
        // Finishing the payment activity without paying returns a result that the screen shows as
        // a failure, and the order stays at status 10.
        billing.finish();
        answer(pay, r, billing);
        assertEquals("支付失败: 此处不支持在线支付", txt(in(pay, PersonBankPaidFragment.class, R.id.pay_result)));
        assertEquals(10, Shop.list(user.id, "orders").get(0).get("status"));
    }
}
