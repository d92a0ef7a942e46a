/*
 * Robolectric tests of the member's order and after-sales screens reached from the shop shell's 我的
 * tab. Orders are created and moved between statuses through the MemberTestBase helpers,
 * Shop.setOrderStatus and direct api calls. Each test then clicks the row buttons and follow-up
 * screens and checks the resulting status codes and the parameters of the last request of a given
 * name. Rows are listed newest first, so a test locates each order by the order it created them
 * in.
 */
package com.obritor;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;

import com.obritor.base.ApiInterface;
import com.obritor.shengminghuan.R;
import com.obritor.shop.DetailsAct;
import com.obritor.shop.PersonTopLabActivity;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.wz_geren.*;

import org.junit.Test;

import standin.Shop;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The member's orders and after-sales, from the shop shell's 我的 tab. */
public class OrdersTest extends MemberTestBase {

    /**
     * The ListView inside the view of the given fragment of the activity.
     */
    static ListView tab(BaseActivity a, Class<? extends android.support.v4.app.Fragment> fragment) { return list(frag(a, fragment).getView()); }

    /** The product tab of the orders screen opened by an entry of the 我的 tab, with its one order's button clicked. */
    WZ_geren_dingdan_Activity productButton(int entry, int button) {
        // The caller must have exactly one order in the product tab, since this waits for a single
        // row and clicks the button on row 0.
        WZ_geren_dingdan_Activity a = entry(shell(), entry, WZ_geren_dingdan_Activity.class);
        click(a, R.id.chanpin);
        ListView cp = tab(a, WZ_geren_dingdancp_Fragment.class);
        waitFor(() -> rows(cp) == 1);
        row(cp, 0).findViewById(button).performClick();
        return a;
    }

    /** 待付款 opens the service tab filtered to unpaid; the product tab filters, cancels, pays and opens details. */
    @Test
    public void ordersListFiltersCancelsPaysAndOpensDetails() {
        account("1");
        // The two orders made with true as the first argument appear in the product tab; the one
        // made with false is the single row in the service tab.
        String service = order(false, false), kept = order(true, false), cancelled = order(true, false);
        WZ_geren_dingdan_Activity a = entry(shell(), R.id.lin_me_dfk, WZ_geren_dingdan_Activity.class);
        ListView fw = tab(a, WZ_geren_dingdanfw_Fragment.class);
        waitFor(() -> rows(fw) == 1);
        // The 待付款 entry makes the service list request carry status 10.
        assertEquals("10", StandIn.get().last("api_user_order_server_lists").p("status"));
        assertEquals(View.VISIBLE, row(fw, 0).findViewById(R.id.dingdan_t2).getVisibility());

        click(a, R.id.chanpin);
        ListView cp = tab(a, WZ_geren_dingdancp_Fragment.class);
        waitFor(() -> rows(cp) == 2);
        settle(); // the tab loads twice
        frag(a, WZ_geren_dingdancp_Fragment.class).getView().findViewById(R.id.filter4).performClick(); // 40
        waitFor(() -> rows(cp) == 0);
        frag(a, WZ_geren_dingdancp_Fragment.class).getView().findViewById(R.id.filter2).performClick(); // 10
        waitFor(() -> rows(cp) == 2);
        // An unpaid product row hides its dingdan_t6 button.
        assertEquals(View.GONE, row(cp, 0).findViewById(R.id.dingdan_t6).getVisibility());
        // Row 0 is the last order created, which is the one this cancels; after the confirm dialog
        // its status reads -1.
        row(cp, 0).findViewById(R.id.dingdan_t1).performClick();
        dialog(R.id.support_confirm_ok);
        waitFor(() -> rows(cp) == 1);
        assertEquals(-1, status(cancelled));

        // The remaining row's pay button starts the payment screen with the order number and
        // amount as extras.
        row(cp, 0).findViewById(R.id.dingdan_t2).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PersonTopLabActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(kept, pay.getStringExtra("order_no"));
        assertEquals("599.00", pay.getStringExtra("pay_money"));

        tap(cp, 0);
        WZ_geren_dingdanxq_Activity xq = next(a, WZ_geren_dingdanxq_Activity.class);
        waitFor(() -> text(xq, R.id.status_text).equals("待付款"));
        assertEquals("张三", text(xq, R.id.username));
        assertEquals(1, rows(list(xq)));
        // Cancelling a product order left the service order at status 10.
        assertEquals(10, status(service));
    }

    /** The service tab's 确认收货 and 评价 open their screens on the order; 取消售后 cancels the refund. */
    @Test
    public void serviceTabConfirmsReviewsAndCancelsAfterSales() {
        account("1");
        String serving = order(false, true), served = order(false, true), refund = order(false, true);
        // Three paid service orders: one at 30, one at 40, and one with a refund requested.
        Shop.setOrderStatus(serving, 30);
        Shop.setOrderStatus(served, 40);
        api("Refund/api_user_refund_application", "order_id", refund, "result_content", "1");
        WZ_geren_dingdan_Activity a = entry(shell(), R.id.lin_me_qbdd, WZ_geren_dingdan_Activity.class);
        ListView fw = tab(a, WZ_geren_dingdanfw_Fragment.class);
        // Row 2 is the oldest (status 30), row 1 the order at 40, and row 0 the refunded one.
        waitFor(() -> rows(fw) == 3); // newest first
        row(fw, 2).findViewById(R.id.dingdan_t3).performClick();
        WZ_geren_dingdanquer_Activity q = next(a, WZ_geren_dingdanquer_Activity.class);
        waitFor(() -> text(q, R.id.status_text).equals("服务中"));
        row(fw, 1).findViewById(R.id.dingdan_t4).performClick();
        WZ_geren_dingdanpingj_Activity p = next(a, WZ_geren_dingdanpingj_Activity.class);
        waitFor(() -> text(p, R.id.goods_center).equals("总金额:￥120.00"));
        assertEquals(served, StandIn.get().last("api_evaluate_product_info").p("order_id"));
        // Cancelling the after-sales request puts the refunded order back to status 20.
        row(fw, 0).findViewById(R.id.dingdan_t5).performClick();
        dialog(R.id.support_confirm_ok);
        waitFor(() -> status(refund) == 20);
        assertEquals(refund, StandIn.get().last("api_user_service_refund_cancel").p("order_id"));
    }

    /** A page shorter than a full one ends paging: pulling up again asks for no further page. */
    @Test
    public void pullingUpPastTheLastPageStops() {
        account("1");
        order(false, false);
        WZ_geren_dingdan_Activity a = entry(shell(), R.id.lin_me_qbdd, WZ_geren_dingdan_Activity.class);
        ListView fw = tab(a, WZ_geren_dingdanfw_Fragment.class);
        waitFor(() -> rows(fw) == 1);
        // Settling first keeps the second load from counting as the pull below.
        settle(); // the tab loads twice
        View pull = frag(a, WZ_geren_dingdanfw_Fragment.class).getView().findViewById(R.id.list);
        pullUp(pull);
        waitToast("没有更多啦~");
        StandIn.Req end = StandIn.get().last("api_user_order_server_lists");
        // One short page ends paging. The first pull asks for page 2, and that page shows the
        // no-more toast.
        assertEquals("2", end.p("p"));
        pullUp(pull);
        settle();
        // The second pull sends no request, so the last recorded request is still the very same
        // object.
        assertSame(end, StandIn.get().last("api_user_order_server_lists"));
    }

    /** A finger drawn up over the view, as a user pulls a list up at its end. */
    static void pullUp(View v) {
        // The finger moves from y 400 up to 100 in steps 50 ms apart; the MOVE events are what
        // make the view see a drag rather than a tap, and idle() runs the load it starts.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 250, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 100, 0));
        idle();
    }

    /** On the confirm-receipt and review screens, when the order's details fail to load, the picture still opens the service's details. */
    @Test
    public void failedDetailsLeaveThePictureWorking() {
        account("1");
        // A login started with isReLogin finishes once done; waiting for that leaves a signed-in
        // session with no other screen.
        waitFor(login(new Intent().putExtra("isReLogin", true))::isFinishing);
        for (Class<? extends BaseActivity> c : java.util.Arrays.asList(WZ_geren_dingdanquer_Activity.class, WZ_geren_dingdanpingj_Activity.class)) {
            BaseActivity s = launch(c, new Intent().putExtra("Order_id", "0").putExtra("Type", "服务") // an order the server no longer has
                    .putExtra("Detail", c == WZ_geren_dingdanquer_Activity.class ? ApiInterface.ORDERRECEIPT_VIEW2 : ApiInterface.PRODUCT_INFO2));
            // Lets the failing details request land before the picture is clicked.
            settle();
            click(s, R.id.img_path);
            next(s, DetailsAct.class);
        }
    }

    /** A shipped order is confirmed with the trade password; a wrong one is refused. */
    @Test
    public void confirmReceiptNeedsTheTradePassword() {
        account("1");
        String id = order(true, true);
        Shop.setOrderStatus(id, 30);
        // 待发货 entry, then the confirm-receipt button of the single product order at status 30.
        WZ_geren_dingdan_Activity a = productButton(R.id.lin_me_dfp, R.id.dingdan_t3);
        WZ_geren_dingdanquer_Activity q = next(a, WZ_geren_dingdanquer_Activity.class);
        waitFor(() -> text(q, R.id.status_text).equals("待收货"));
        type(q, R.id.zhif_mima, "000000");
        click(q, R.id.sbmit);
        waitToast("交易密码错误");
        // A refused password leaves the status at 30; an accepted one closes the screen and moves
        // it to 40.
        assertEquals(30, status(id));
        type(q, R.id.zhif_mima, "888888");
        click(q, R.id.sbmit);
        waitFor(q::isFinishing);
        assertEquals(40, status(id));
    }

    /** A received order is reviewed with stars, text and a picture. */
    @Test
    public void reviewWithAPicture() throws Exception {
        account("1");
        String id = order(true, true);
        Shop.setOrderStatus(id, 30);
        // Confirms receipt through the api first, which moves the order to 40 and opens it for
        // review.
        api("Order/api_user_confirm_receipt", "order_id", id, "deal_password", "888888");
        WZ_geren_dingdanpingj_Activity p = next(productButton(R.id.lin_me_qbdd, R.id.dingdan_t4), WZ_geren_dingdanpingj_Activity.class);
        waitFor(() -> text(p, R.id.goods_center).equals("总金额:￥599.00"));
        ((RatingBar) p.findViewById(R.id.rating1)).setRating(4);
        type(p, R.id.tksm_ed, "很好用");
        ((ViewGroup) p.findViewById(R.id.uploadimage)).getChildAt(0).performClick();
        pickPicture(p);
        click(p, R.id.sbmit);
        waitFor(p::isFinishing);
        assertEquals(50, status(id));
        StandIn.Req r = StandIn.get().last("api_user_sub_evaluate");
        assertEquals("4", r.p("descpric_star_num"));
        // The one picked picture is sent as a file under the img part.
        assertEquals(1, r.files.get("img").size());
    }

    /** A paid service order asks for a refund with a reason picked from the server's list. */
    @Test
    public void refundWithAReason() {
        account("1");
        String id = order(false, true);
        WZ_geren_dingdan_Activity a = entry(shell(), R.id.lin_me_dfp, WZ_geren_dingdan_Activity.class);
        ListView fw = tab(a, WZ_geren_dingdanfw_Fragment.class);
        waitFor(() -> rows(fw) == 1);
        row(fw, 0).findViewById(R.id.dingdan_t6).performClick();
        WZ_geren_dingdanshouh_Activity s = next(a, WZ_geren_dingdanshouh_Activity.class);
        waitFor(() -> text(s, R.id.goods_center).equals("总金额:￥120.00"));
        click(s, R.id.tuik_yuany);
        waitFor(() -> popup() != null);
        // The reason at index 2 is shown on the button and sent as result_content 3.
        pickPopup(2);
        assertEquals("服务未按时上门", text(s, R.id.tuik_yuany));
        type(s, R.id.tksm_ed, "等了一天");
        click(s, R.id.sbmit);
        waitFor(s::isFinishing);
        assertEquals(60, status(id));
        assertEquals("3", StandIn.get().last("api_user_refund_application").p("result_content"));
    }

    /** The after-sales tabs list refunds in progress and done; cancelling one puts the order back. */
    @Test
    public void afterSalesListsAndCancelsARefund() {
        account("1");
        String service = order(false, true), product = order(true, true), done = order(true, true);
        // All three orders get a refund request; the last is then set to 70.
        for (String o : new String[]{service, product, done}) api("Refund/api_user_refund_application", "order_id", o, "result_content", "1");
        Shop.setOrderStatus(done, 70);
        WZ_geren_shouhou_Activity a = entry(shell(), R.id.lin_me_sh, WZ_geren_shouhou_Activity.class);
        ListView fw = tab(a, WZ_geren_shouhoufw_Fragment.class);
        // The service tab lists only the service order's refund.
        waitFor(() -> rows(fw) == 1);
        row(fw, 0).findViewById(R.id.dingdan_t1).performClick();
        dialog(R.id.support_confirm_ok);
        waitFor(() -> rows(fw) == 0);
        assertEquals(20, status(service));

        click(a, R.id.chanpin);
        ListView cp = tab(a, WZ_geren_shouhoucp_Fragment.class);
        waitFor(() -> rows(cp) == 2);
        // Row 0 is the order at 70, newest and labelled refunded; row 1 is the product refund
        // still in progress.
        assertEquals("已退款", text(row(cp, 0), R.id.dingdan_order_status_text));
        row(cp, 1).findViewById(R.id.dingdan_t1).performClick();
        dialog(R.id.support_confirm_ok);
        waitFor(() -> rows(cp) == 1);
        assertEquals(20, status(product));
    }
}
