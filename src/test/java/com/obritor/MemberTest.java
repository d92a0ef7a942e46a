package com.obritor;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.obritor.base.Config;
import com.obritor.bean.Geren_wz_diz;
import com.obritor.sheb.Sheb_quyu_activity;
import com.obritor.shengminghuan.R;
import com.obritor.ui.WangzhanAct;
import com.obritor.ui.login.LoginActivity;
import com.obritor.wz_geren.*;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import standin.Shop;
import standin.StandIn;
import standin.Users;

import static com.obritor.DeviceSettingsV1Test.refused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member centre of the shop shell's 我的 tab. */
public class MemberTest extends MemberTestBase {

    /** The member home: counts by state, balance, avatar upload; logged out, an entry opens the login and the tab comes back logged in. */
    @Test
    public void homeCountsAvatarAndLoginWhenLoggedOut() throws Exception {
        account("1");
        // An unpaid service order and a product order paid from the wallet; the paid order first
        // sets the balance to 1000, so the 401.00 asserted below means 599 was taken by that
        // payment.
        order(false, false);
        order(true, true);
        ActivityController<WangzhanAct> c = shell();
        View tab = frag(c.get(), WZ_gerenFragment.class).getView();
        // The counts arrive asynchronously, so wait for t2 before reading t1 (one order in its
        // state) and t3 (hidden because no order is in its state).
        waitFor(() -> tab.findViewById(R.id.t2).getVisibility() == View.VISIBLE);
        assertEquals("1", text(tab, R.id.t1));
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.t3).getVisibility());
        assertEquals("帐户余额：401.00元", text(tab, R.id.balance));

        geren(c, R.id.im_me_dengl).performClick();
        pickPicture(c.get());
        waitToast("头像上传成功");
        assertEquals(user.img_head, Config.getLoginInfo().getImg_head());

        SettingActivity s = entry(c, R.id.lin_me_sz, SettingActivity.class);
        click(s, R.id.exit);
        // Confirming the exit dialog logs out, and the settings screen then hides its exit button.
        dialog(R.id.shi_tex);
        assertEquals("已退出登录", toast());
        assertEquals(View.GONE, s.findViewById(R.id.exit).getVisibility());
        // Pausing and resuming the shell makes the tab reload, so it shows the logged-out header
        // and a zero balance.
        back(c);
        assertTrue(shown(tab.findViewById(R.id.rel_me_weidengl)));
        assertEquals("帐户余额：0.00元", text(tab, R.id.balance));
        // While logged out, the wallet entry starts a login intent flagged isReLogin; login(it)
        // signs in on that intent and waits until the login screen finishes.
        geren(c, R.id.lin_me_wdqb).performClick();
        Intent it = shadowOf(c.get()).getNextStartedActivity();
        assertTrue(it.getBooleanExtra("isReLogin", false));
        waitFor(login(it)::isFinishing);
        // A second resume brings back the logged-in header, and the counts reappear once they have
        // loaded.
        back(c);
        assertTrue(shown(tab.findViewById(R.id.rel_me_dengl)));
        waitFor(() -> tab.findViewById(R.id.t1).getVisibility() == View.VISIBLE);
    }

    /** Addresses are added with a region, edited, made default and deleted. */
    @Test
    public void addressesAddEditDefaultDelete() {
        account("1");
        ActivityController<WangzhanAct> c = shell();
        geren(c, R.id.lin_me_dzgl).performClick();
        // open() keeps the controller so back(dc) can resume this list later and force it to
        // reload.
        ActivityController<WZ_geren_dizhigl_Activity> dc = open(c.get(), WZ_geren_dizhigl_Activity.class);
        ListView l = list(dc.get());
        waitFor(() -> rows(l) == 0);
        click(dc.get(), R.id.tianjiaxindizhi_tv);
        WZ_geren_adddizhi_Activity add = next(dc.get(), WZ_geren_adddizhi_Activity.class);
        fill(add, R.id.shouhuoren_edi, "李四", R.id.xaingxidizhi_edi, "建国路8号", R.id.shoujihaoma_edi, "13911112222");
        // The region field starts Sheb_quyu_activity; the result comes back with request code
        // 1007, carrying the region text and the province, city and district ids.
        click(add, R.id.ssuozaidiqu_edi);
        Intent region = shadowOf(add).getNextStartedActivity();
        assertEquals(Sheb_quyu_activity.class.getName(), region.getComponent().getClassName());
        shadowOf(add).receiveResult(region, 1007, new Intent().putExtra("dizhi", "北京市北京市朝阳区")
                .putExtra("sf_id", "110000").putExtra("cs_id", "110100").putExtra("dq_id", "110105"));
        click(add, R.id.tianjia_baocun_tv);
        waitFor(add::isFinishing);
        // A second address is added through the API, so the list shows two rows after it reloads.
        address("王五");
        back(dc);
        waitFor(() -> rows(l) == 2);
        List<Map<String, Object>> a = Shop.list(user.id, "addresses");
        // The stored address joins the region words with spaces and then the street, so
        // "北京市北京市朝阳区" plus "建国路8号" is saved as "北京市 北京市 朝阳区 建国路8号".
        assertEquals("北京市 北京市 朝阳区 建国路8号", a.get(0).get("address"));

        row(l, 0).findViewById(R.id.modify).performClick();
        WZ_geren_adddizhi_Activity edit = next(dc.get(), WZ_geren_adddizhi_Activity.class);
        // The edit screen fills its fields asynchronously, so wait for the old name before typing
        // over it.
        waitFor(() -> text(edit, R.id.shouhuoren_edi).equals("李四"));
        type(edit, R.id.shouhuoren_edi, "李小四");
        click(edit, R.id.tianjia_baocun_tv);
        waitFor(edit::isFinishing);
        // Saving the edit changes the first stored address in place rather than adding another.
        assertEquals("李小四", a.get(0).get("username"));

        row(l, 1).findViewById(R.id.setdefault).performClick();
        // Making row 1 the default and then deleting it must leave the remaining address as the
        // default.
        waitFor(() -> "1".equals(a.get(1).get("default_address")));
        row(l, 1).findViewById(R.id.delete).performClick();
        dialog(R.id.support_confirm_ok);
        waitFor(() -> rows(l) == 1);
        assertEquals("1", a.get(0).get("default_address"));
    }

    /** Picking an address for an order after the list was paged returns the tapped address. */
    @Test
    public void pickingAnAddressAfterPagingReturnsTheTappedOne() {
        account("1");
        address("王五");
        // Signs in through a LoginActivity started with isReLogin, without going through
        // MainActivity, before opening the list in its "选地址" picking mode.
        waitFor(login(new Intent().putExtra("isReLogin", true))::isFinishing);
        WZ_geren_dizhigl_Activity dz = launch(WZ_geren_dizhigl_Activity.class, new Intent().putExtra("mode", "选地址"));
        ListView l = list(dz);
        waitFor(() -> rows(l) == 1);
        // Asking for the next page when only one address exists ends with the no-more toast;
        // tapping row 0 afterwards must still return that address, with result code 1008.
        dz.onPullUpToRefresh(null);
        waitToast("没有更多啦~");
        tap(l, 0);
        assertEquals(1008, shadowOf(dz).getResultCode());
        assertEquals("王五", ((Geren_wz_diz) shadowOf(dz).getResultIntent().getSerializableExtra("dizhi")).getUsername());
    }

    /** Bank cards are added (bank from the server's list), made default and deleted; too long a number is refused. */
    @Test
    public void bankCardsAddDefaultDelete() {
        account("1");
        WZ_geren_qianbao_Activity qb = entry(shell(), R.id.lin_me_wdqb, WZ_geren_qianbao_Activity.class);
        click(qb, R.id.set4);
        ActivityController<WZ_geren_qianbao_yinhkgl_Activity> kc = open(qb, WZ_geren_qianbao_yinhkgl_Activity.class);
        ListView l = list(kc.get());
        waitFor(() -> rows(l) == 0);
        click(kc.get(), R.id.tianjiaxindizhi_tv);
        WZ_geren_qianbao_tianjyhk_Activity t = next(kc.get(), WZ_geren_qianbao_tianjyhk_Activity.class);
        type(t, R.id.yhk_khr, "张三");
        // The bank field opens a popup of the server's banks; entry 1 is 中国建设银行, and the card
        // saved from it is stored with bank_id "2".
        click(t, R.id.yhk_khh);
        waitFor(() -> popup() != null);
        pickPopup(1);
        assertEquals("中国建设银行", text(t, R.id.yhk_khh));
        // A 20-digit number is refused locally: the toast appears and, as assertSame shows, no new
        // api_update_bankcards request goes out; a 16-digit number is then accepted.
        type(t, R.id.yhk_kh, "62220202000012345678");
        StandIn.Req sent = StandIn.get().last("api_update_bankcards");
        click(t, R.id.yhk_bt);
        assertEquals("银行卡长度应20位以下", toast());
        assertSame(sent, StandIn.get().last("api_update_bankcards"));
        type(t, R.id.yhk_kh, "6222020200001234");
        click(t, R.id.yhk_bt);
        waitFor(t::isFinishing);
        api("BankManage/api_update_bankcards", "account_user", "张三", "account", "6217000000005678", "bank_id", "1");
        back(kc);
        waitFor(() -> rows(l) == 2);
        List<Map<String, Object>> cards = Shop.list(user.id, "cards");
        assertEquals("2", cards.get(0).get("bank_id"));
        row(l, 1).findViewById(R.id.setdefault).performClick();
        // Setting row 1 as default moves that card to row 0, so the delete below removes the
        // API-added card and leaves the one typed on screen.
        waitFor(() -> text(row(l, 0), R.id.yhk_hm).equals("6217000000005678")); // the default card comes first
        row(l, 0).findViewById(R.id.delete).performClick();
        dialog(R.id.support_confirm_ok);
        waitFor(() -> rows(l) == 1);
        assertEquals("6222020200001234", cards.get(0).get("account"));
    }

    /** A withdrawal needs the trade password and enough balance; a pending one is cancelled from the records. */
    @Test
    public void withdrawalRulesAndCancellingIt() {
        account("1");
        // Trade password 888888, a balance of 100 and one card are set up before opening the
        // withdrawal screen.
        dealPassword();
        Shop.setBalance(user.id, 100);
        api("BankManage/api_update_bankcards", "account_user", "张三", "account", "6217000000005678", "bank_id", "5");
        WZ_geren_qianbao_Activity qb = entry(shell(), R.id.lin_me_wdqb, WZ_geren_qianbao_Activity.class);
        click(qb, R.id.set3);
        WZ_geren_qianbao_yuetx_Activity y = next(qb, WZ_geren_qianbao_yuetx_Activity.class);
        waitFor(() -> text(y, R.id.price).equals("￥100.00"));
        // Three attempts in order: a wrong trade password, 300 against a balance of 100, and then
        // a valid 30. Each waits for its toast, so only the last one takes money, leaving 100 - 30
        // = 70 on the card just added.
        for (String[] t : new String[][]{{"30", "000000", "交易密码错误"}, {"300", "888888", "余额不足"}, {"30", "888888", "提现申请已提交，请等待处理"}}) {
            fill(y, R.id.txjine, t[0], R.id.jymima, t[1]);
            click(y, R.id.bt);
            waitToast(t[2]);
        }
        waitFor(y::isFinishing);
        assertEquals(70, Shop.balance(user.id), 0.001);
        assertEquals(Shop.list(user.id, "cards").get(0).get("id"), StandIn.get().last("api_user_cash_pop").p("cards_id"));

        click(qb, R.id.set1);
        ListView l = list(next(qb, WZ_geren_qianbao_shouzjl_Activity.class));
        waitFor(() -> rows(l) == 1);
        // Tapping the pending withdrawal and confirming cancels it, which returns the 30 and marks
        // the record 已取消.
        tap(l, 0);
        dialog(R.id.support_confirm_ok);
        waitFor(() -> Shop.balance(user.id) == 100);
        assertEquals("已取消", Shop.list(user.id, "records").get(0).get("status_text"));
    }

    /** A top-up goes to the billing stand-in, which leaves it unpaid; the records filter by the picked day. */
    @Test
    public void topUpStaysUnpaidAndRecordsFilterByDay() {
        account("1");
        ActivityController<WangzhanAct> c = shell();
        // The top-up opens the same screen class as the withdrawal; paying with no amount is
        // refused at the 0.01 minimum.
        geren(c, R.id.te_me_chongzhi).performClick();
        WZ_geren_qianbao_yuetx_Activity y = next(c.get(), WZ_geren_qianbao_yuetx_Activity.class);
        click(y, R.id.weixin_zhifu_liner);
        assertEquals("充值金额不能低于0.01元", toast());
        type(y, R.id.czjine, "50");
        settle();
        refused(user, () -> click(y, R.id.weixin_zhifu_liner)); // a refused top-up shows the server's message and opens no payment
        assertNull(shadowOf(y).getNextStartedActivity());
        click(y, R.id.weixin_zhifu_liner);
        Intent[] it = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polled.
        waitFor(() -> (it[0] = shadowOf(y).getNextStartedActivity()) != null);
        assertEquals("com.obritor.shengminghuan.wxapi.WXPayEntryActivity", it[0].getComponent().getClassName());
        // Launching PaymentActivity with a copy of the intent and passing its result back ends in
        // 充值失败, so the balance stays 0.
        PaymentActivity pay = launch(PaymentActivity.class, new Intent(it[0]));
        shadowOf(y).receiveResult(it[0], shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals("充值失败", toast());
        assertEquals(0, Shop.balance(user.id), 0.001);

        WZ_geren_qianbao_shouzjl_Activity r = launch(WZ_geren_qianbao_shouzjl_Activity.class);
        ListView l = list(r);
        waitFor(() -> rows(l) == 1);
        Calendar now = Calendar.getInstance();
        // Each row holds year, month from 0 as DatePicker counts it, day, and the expected number
        // of rows: a January 2020 day shows none, and today shows the one top-up.
        int[][] days = {{2020, 0, 5, 0}, {now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 1}};
        for (int[] d : days) {
            click(r, R.id.shijian);
            Dialog dl = ShadowDialog.getLatestDialog();
            ((DatePicker) dl.findViewById(R.id.datePicker1)).updateDate(d[0], d[1], d[2]);
            dl.findViewById(R.id.time_queding_tv).performClick();
            waitFor(() -> rows(l) == d[3]);
        }
        // %tF formats as yyyy-MM-dd, so the last records request must carry today's date.
        assertEquals(String.format("%tF", now), StandIn.get().last("api_user_record").p("add_time"));
    }

    /** The trade password is set; the login password changes only with the right old one and two equal new ones. */
    @Test
    public void passwordsNeedTheOldOneAndTwoEqualNewOnes() {
        account("1");
        ActivityController<WangzhanAct> c = shell();
        WZ_geren_mimasz_Activity m = entry(c, R.id.lin_me_mmsz, WZ_geren_mimasz_Activity.class);
        // On the lab2 form only the two new fields are filled, and saving sets the trade password:
        // is_set becomes "1" and the user's dealPassword becomes 888888.
        click(m, R.id.lab2);
        fill(m, R.id.newPwd, "888888", R.id.secondNewPwd, "888888");
        click(m, R.id.zhanghgl_bt);
        waitFor(m::isFinishing);
        assertEquals("1", Config.getLoginInfo().getIs_set());
        assertEquals("888888", user.dealPassword);

        WZ_geren_mimasz_Activity p = entry(c, R.id.lin_me_mmsz, WZ_geren_mimasz_Activity.class);
        fill(p, R.id.oldPwd, "123456", R.id.newPwd, "654321", R.id.secondNewPwd, "654320");
        // Two different new passwords are refused locally, and no change request is sent.
        StandIn.Req sent = StandIn.get().last("api_user_change_password");
        click(p, R.id.zhanghgl_bt);
        assertEquals("2次输入密码的不相同", toast());
        assertSame(sent, StandIn.get().last("api_user_change_password"));
        fill(p, R.id.oldPwd, "111111", R.id.secondNewPwd, "654321");
        click(p, R.id.zhanghgl_bt);
        // A wrong old password passes the local check and is refused by the server.
        waitToast("原密码错误");
        type(p, R.id.oldPwd, "123456");
        click(p, R.id.zhanghgl_bt);
        waitToast("修改成功,请重新登录");
        // After a successful change the screen finishes and the application starts LoginActivity
        // to sign in again.
        assertEquals("654321", user.password);
        assertTrue(p.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Nickname and ID card are saved; the mobile changes only with the code sent to the current one. */
    @Test
    public void profileAndMobileChange() {
        account("1");
        ActivityController<WangzhanAct> c = shell();
        WZ_geren_ziliaosz_Activity z = entry(c, R.id.lin_me_grzl, WZ_geren_ziliaosz_Activity.class);
        fill(z, R.id.username, "老王", R.id.wodexx_ed_sfz, "110101195001010011");
        click(z, R.id.zhanghgl_bt);
        waitFor(z::isFinishing);
        assertEquals("110101195001010011", user.card_no);
        assertEquals("老王", Config.getLoginInfo().getNickname());

        WZ_geren_ziliaosz_Activity s = entry(c, R.id.lin_me_grzl, WZ_geren_ziliaosz_Activity.class);
        click(s, R.id.lab2);
        click(s, R.id.huoquyzm);
        waitFor(() -> Users.codeFor(mobile) != null);
        // Keeps all but the first three digits and puts 139 in front, e.g. 13800001111 becomes
        // 13900001111.
        String newMobile = "139" + mobile.substring(3);
        fill(s, R.id.newphone, newMobile, R.id.yzm, "x");
        click(s, R.id.zhanghgl_bt);
        waitToast("验证码错误");
        type(s, R.id.yzm, Users.codeFor(mobile));
        click(s, R.id.zhanghgl_bt);
        waitFor(s::isFinishing);
        assertEquals(newMobile, user.mobile);
        assertEquals(newMobile, Config.getLoginInfo().getUsername());
    }

    /** The settings send feedback, set the text size on the device record and open about; logged out, feedback asks for a login. */
    @Test
    public void settingsFeedbackTextSizeAboutAndLoginGate() {
        account("1");
        SettingActivity s = entry(shell(), R.id.lin_me_sz, SettingActivity.class);
        click(s, R.id.set1);
        WZ_geren_yijianfk_Activity f = next(s, WZ_geren_yijianfk_Activity.class);
        type(f, R.id.ed_yjfk1, "字太小");
        click(f, R.id.sub);
        waitFor(f::isFinishing);
        assertEquals("字太小", Shop.list(user.id, "feedback").get(0).get("content"));
        click(s, R.id.set_rea_zt);
        dialog(R.id.dahao);
        assertEquals("大", text(s, R.id.zt));
        // The 大 choice is shown on screen and stored as the font of the default device record.
        assertEquals("大", Config.getDefautDeviceInfo(s).font);
        click(s, R.id.set4);
        assertTrue(text(next(s, WZ_geren_about_activity.class), R.id.version).startsWith("版本"));
        // Clearing the login info logs out without the UI; feedback then sends the user to
        // LoginActivity flagged isReLogin.
        Config.putLoginInfo(null);
        click(s, R.id.set1);
        Intent it = shadowOf(s).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
        assertTrue(it.getBooleanExtra("isReLogin", false));
    }
}
