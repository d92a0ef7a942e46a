/*
 * Robolectric tests of the two app shells: MainActivity with its tabs, side menu, status icon and
 * exit on a second back press, and WangzhanAct with its shop tabs. They also cover the first-time
 * tip screens and the settings screen. The helpers report which fragment is showing in the
 * fragmentview container, which activity was started next, and which drawable a view was given.
 * Database rows are written and counted through the AbDBDaoImpl open/close pairs. The @After hook
 * puts the device's app-update answer back after each test, because the settings test sets a newer
 * one.
 */
package com.obritor;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.obritor.base.Config;
import com.obritor.base.MyDB;
import com.obritor.bean.DeviceMessage;
import com.obritor.bean.Instruction;
import com.obritor.bean.Walk;
import com.obritor.bean.WalkCal;
import com.obritor.datapage.HeartRate;
import com.obritor.datapage.SheBeiFrag;
import com.obritor.datapage.TrackFragment;
import com.obritor.geren.Geren_help_activity;
import com.obritor.geren.Geren_setting_activity;
import com.obritor.geren.Geren_shebeigl_activity;
import com.obritor.geren.Geren_shebeigl_add_activity;
import com.obritor.geren.Geren_wodexx_activity;
import com.obritor.message.DeviceMessageFrag;
import com.obritor.message.OtherMessageFrag;
import com.obritor.sheb.ShebFragment;
import com.obritor.shengminghuan.R;
import com.obritor.shop.ServiceFragment;
import com.obritor.support.uibase.GuidePage;
import com.obritor.support.utils.DateUtil;
import com.obritor.ui.MainActivity;
import com.obritor.ui.WangzhanAct;
import com.obritor.ui.login.LoginActivity;
import com.obritor.wz_geren.WZ_gerenFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Date;

import standin.Device;
import standin.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity, WangzhanAct, first-time tips, the device app settings. */
public class ShellTest extends AppTestBase {

    @After
    public void noUpdate() {
        Device.setAppUpdate("1.0", 1, "", "");
    }

    /** The class of the fragment showing in the shell's fragmentview. */
    static Class<?> shown(FragmentActivity a) {
        // The first fragment in fragmentview that is added and not hidden; the null check covers
        // empty slots in the manager's list. Returns null when none matches.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f != null && f.getId() == R.id.fragmentview && f.isAdded() && !f.isHidden())
                return f.getClass();
        return null;
    }

    static String started(android.app.Activity a) {
        // Reads and removes the next started intent, so repeated calls see successive launches.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static int background(android.app.Activity a, int id) {
        // The resource id the view's background drawable was created from, which tells which
        // status icon is set.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void mainTabsSideMenuStatusAndBackTwice() {
        account("1");
        // Birth year is this year minus 72, so the age shown is 72岁 whenever the test runs.
        Device.get(vins).set("username", "张秀英").set("birthday", (LocalDate.now().getYear() - 72) + "-01-01");
        MainActivity main = login();
        assertEquals(HeartRate.class, shown(main));
        click(main, R.id.location);
        assertEquals(TrackFragment.class, shown(main));
        assertEquals("  定位  ", text(main, R.id.titlebarTxt));
        click(main, R.id.layout2);
        assertEquals(DeviceMessageFrag.class, shown(main));
        assertEquals("通知中心", text(main, R.id.titlebarTxt));
        click(main, R.id.other_tab);
        assertEquals(OtherMessageFrag.class, shown(main));
        click(main, R.id.layout3);
        assertEquals(ShebFragment.class, shown(main));
        assertEquals("设备管理", text(main, R.id.titlebarTxt));
        // Cleared so that started() reads the launch made by layout4 and nothing earlier.
        shadowOf(main).clearNextStartedActivities();
        click(main, R.id.layout4);
        assertEquals(WangzhanAct.class.getName(), started(main));
        // Starting the shop shell leaves MainActivity on the fragment it was showing.
        assertEquals(ShebFragment.class, shown(main));

        // the side menu: the default device's name and age, and its four entries
        click(main, R.id.back_area);
        assertTrue(shown(main.findViewById(R.id.geren_lin1)));
        assertEquals("张秀英", text(main, R.id.device_name));
        assertEquals("72岁", text(main, R.id.device_age));
        click(main, R.id.geren_lin1);
        Geren_shebeigl_activity devices = next(main, Geren_shebeigl_activity.class);
        assertEquals("设备管理", text(devices, R.id.titlebarTxt));
        // Opening an entry closes the side menu, which is why the loop reopens it before each
        // click.
        assertFalse(shown(main.findViewById(R.id.geren_lin1)));
        int[] entries = {R.id.geren_lin2, R.id.geren_lin3, R.id.geren_lin4};
        Class<?>[] opens = {Geren_wodexx_activity.class, Geren_help_activity.class, Geren_setting_activity.class};
        for (int i = 0; i < entries.length; i++) {
            click(main, R.id.back_area);
            click(main, entries[i]);
            assertEquals(opens[i].getName(), started(main));
        }

        // the status icon follows the device: 2 = not worn
        Device.feedStatus(vins, 2);
        // HeartRate.device_state is static; waiting on it makes the icon checks run after the
        // status has arrived.
        waitFor(() -> HeartRate.device_state == 2);
        assertEquals(R.drawable.zhuangtai_x, background(main, R.id.statu_img));
        assertEquals(R.drawable.zhuangtai_x, background(main, R.id.head_status));

        // The first back press only shows a toast; the second finishes the activity.
        main.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void shopShellTabsAskForALoginOrADeviceFirst() {
        account("1");
        MainActivity main = login();
        click(main, R.id.layout4);
        WangzhanAct wz = next(main, WangzhanAct.class);
        assertEquals(HomeFragment.class, shown(wz));
        assertTrue(shown(wz.findViewById(R.id.float_shopcar)));
        int[] tabs = {R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5};
        Class<?>[] pages = {ServiceFragment.class, SheBeiFrag.class, DeviceMessageFrag.class, WZ_gerenFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(wz, tabs[i]);
            assertEquals(pages[i], shown(wz));
        }
        // Clicking 消息 again shows the message tab strip and its title.
        click(wz, R.id.layout4);
        assertTrue(shown(wz.findViewById(R.id.messageTab)));
        assertEquals("通知中心", text(wz, R.id.titlebarTxt));

        // logged out: 设备 asks for a login and stays where it was
        click(wz, R.id.layout5);
        // Clearing the login info logs out without leaving the shell.
        Config.putLoginInfo(null);
        // Cleared so that next() finds the login screen this click starts.
        shadowOf(wz).clearNextStartedActivities();
        click(wz, R.id.layout3);
        assertEquals("请先登录", toast());
        LoginActivity relogin = next(wz, LoginActivity.class);
        // The refused tab does not switch; 我的 stays shown.
        assertEquals(WZ_gerenFragment.class, shown(wz));

        // logged in without a device: 消息 opens adding a device
        String other = String.format("139%08d", SEQ.incrementAndGet());
        Users.addUser(other, "123456");
        signIn(relogin, other);
        waitFor(relogin::isFinishing);
        // The re-login closes itself and starts nothing else.
        assertNull(shadowOf(relogin).getNextStartedActivity());
        // Logged in without a device, 消息 opens the add-device screen and the shell stays on 我的.
        click(wz, R.id.layout4);
        next(wz, Geren_shebeigl_add_activity.class);
        assertEquals(WZ_gerenFragment.class, shown(wz));
    }

    @Test
    public void aFirstTimeTipShowsOnceAndClosesByItsButton() throws Exception {
        account("1");
        MainActivity main = login();
        // Turns the first-time tips on for this test.
        showTips(true);
        shadowOf(main).clearNextStartedActivities();
        click(main, R.id.layout2);
        Intent tip = shadowOf(main).getNextStartedActivity();
        String key = DeviceMessageFrag.class.getName();
        // The tip intent carries the fragment's class name as its key, which is also where the
        // dismissal is stored.
        assertEquals(key, tip.getStringExtra("key"));
        ActivityController<GuidePage> c = Robolectric.buildActivity(GuidePage.class, tip).setup();
        assertEquals(R.drawable.guide_msg, shadowOf(((android.widget.ImageView) c.get().findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        click(c.get(), R.id.btn3); // not this tip's button
        assertFalse(c.get().isFinishing());
        click(c.get(), R.id.btn2);
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        // The dismissed tip leaves "1" under its key, so the second launch below opens no tip.
        assertEquals("1", Config.getConfigInfo(main, key, null));

        MainActivity again = launch(MainActivity.class);
        shadowOf(again).clearNextStartedActivities();
        click(again, R.id.layout2);
        assertEquals(DeviceMessageFrag.class, shown(again));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void settingsSwitchesFontClearUpdateAndLogOut() {
        account("1");
        MainActivity main = login();
        click(main, R.id.back_area);
        click(main, R.id.geren_lin4);
        Geren_setting_activity set = next(main, Geren_setting_activity.class);
        // Notices start switched on.
        assertTrue(((android.widget.ToggleButton) set.findViewById(R.id.toggleButton1)).isChecked());
        click(set, R.id.toggleButton2);
        assertEquals("1", Config.getDeviceInfo(set).cuetone);
        // Switching notices off also clears ring and vibration, both in the stored info and on the
        // toggle.
        click(set, R.id.toggleButton1); // notices off also turns ring and vibration off
        assertEquals("0", Config.getDeviceInfo(set).notice);
        assertEquals("0", Config.getDeviceInfo(set).cuetone);
        assertFalse(((android.widget.ToggleButton) set.findViewById(R.id.toggleButton2)).isChecked());

        click(set, R.id.set_rea_zt);
        dialogClick(R.id.dahao);
        assertEquals("大", text(set, R.id.zt));
        assertEquals("大", Config.getDeviceInfo(set).font);

        // clearing drops records older than six months, walkcal excepted
        String old = "2000-01-01 08:00:00", now = DateUtil.getStringByFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
        DeviceMessage m1 = new DeviceMessage(), m2 = new DeviceMessage();
        m1.add_time = old;
        m2.add_time = now;
        Instruction ins = new Instruction();
        ins.add_time = old;
        Walk walk = new Walk();
        walk.setAdd_time(old);
        WalkCal cal = new WalkCal();
        cal.setAdd_time(old);
        // One message is old and one is new; the counts after clearing keep only the new message.
        insert(MyDB.createDeviceMessage(set), m1, m2);
        insert(MyDB.createInstruction(set), ins);
        insert(MyDB.createWalk(set), walk);
        insert(MyDB.createWalkCal(set), cal);
        click(set, R.id.set_rea_hc);
        waitToast("缓存已清空");
        assertEquals(1, count(MyDB.createDeviceMessage(set)));
        assertEquals(0, count(MyDB.createInstruction(set)));
        assertEquals(0, count(MyDB.createWalk(set)));
        // Old instruction and walk rows are cleared, while the old walkcal row is kept.
        assertEquals(1, count(MyDB.createWalkCal(set)));

        click(set, R.id.set_rea_gx);
        // With no newer version the check only shows a toast; after a newer one is set it opens a
        // dialog whose confirm button asks to update now.
        waitToast("已是最新版本");
        Device.setAppUpdate("1.1", 2, "修复问题", "http://www.devicehub.example/app.apk");
        click(set, R.id.set_rea_gx);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.support_confirm_ok) != null);
        assertEquals("立即更新", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.support_confirm_ok)).getText().toString());

        click(set, R.id.exit);
        dialogClick(R.id.shi_tex);
        // Confirming the exit makes the stored login invalid, finishes MainActivity and opens the
        // login screen.
        assertFalse(Config.getLoginInfo().isValid());
        assertTrue(main.isFinishing());
        next(set, LoginActivity.class);
    }

    static void dialogClick(int id) {
        // Held before the click so the check applies to this dialog even if the click opens
        // another.
        Dialog d = ShadowDialog.getLatestDialog();
        dialog(id);
        assertFalse(d.isShowing());
    }

    @SafeVarargs
    static <T> void insert(com.db.orm.dao.AbDBDaoImpl<T> db, T... rows) {
        db.startWritableDatabase(false);
        for (T r : rows) db.insert(r);
        db.closeDatabase();
    }

    static int count(com.db.orm.dao.AbDBDaoImpl<?> db) {
        db.startReadableDatabase();
        // Null selection and arguments count every row in the table.
        int n = db.queryCount(null, null);
        db.closeDatabase();
        return n;
    }
}
