/*
 * Robolectric tests of a version-1 device's settings screen and the screens it opens: medicine
 * reminder, fence, family numbers, upload intervals, thresholds and power off. seed stores the
 * server's device fields and info objects before each test, so every screen opens with known
 * values. Each change is checked in three places: the command the server stored (read with sent),
 * the server's record, and what a reopened screen shows. The static helpers are written to be
 * shared with DeviceSettingsV2Test. act wraps an action and waits for the toast it should produce,
 * and refused makes the server reject the user's sign-in while an action runs.
 */
package com.obritor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obritor.sheb.*;
import com.obritor.shengminghuan.R;
import com.obritor.ui.MainActivity;
import com.obritor.ui.WangzhanAct;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.Device;
import standin.Users;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings of a version-1 device, from the 设备管理 tab and the 设备 tab. */
public class DeviceSettingsV1Test extends AppTestBase {

    /**
     * The server's record of the logged-in account's device, refreshed by seed for each test.
     */
    Device.Dev dev;

    /** A version-1 device whose settings the server already holds. */
    @Before
    public void seed() {
        account("1");
        dev = Device.get(vins);
        dev.set("lat", "30.5").set("lng", "114.4").set("address", "湖北省武汉市").set("detailed_address", "光谷大道1号")
                .set("efence", "300").set("heart_rate_report", "15").set("postion_report", "30")
                .set("limit_sitting", "120").set("limit_low_powe", "15");
        // Times are stored as HHmmss strings, for example "070000" and "213000", which the
        // threshold screen shows as 07:00 and 21:30.
        dev.info.add("low_powe_time", obj("s", "070000", "e", "213000"));
        dev.info.add("limit_heart_rate", obj("s", "55", "e", "110"));
        // In the seven-character y string, characters 1 and 5 are set. The menu shows them as
        // "重复一五", and on the reminder screen they tick boxes chiyao_2 and chiyao_6.
        dev.info.add("remind", obj("f", "1", "y", "0100010", "t", "0730"));
    }

    @Test
    public void menuShowsAndSwitchesTheReminderAndPowersOffByTheButtonSayingSo() {
        Sheb_shezhi_activity hub = hub(false);
        // The menu shows the reminder time, its repeat days and an on switch.
        assertEquals("07:30 重复一五 true", text(hub, R.id.sb_tex1_cy) + " " + text(hub, R.id.sb_tex2_cy) + " " + checked(hub, R.id.sb_tb_cy));
        act(() -> click(hub, R.id.sb_tb_cy), "设置成功");
        // Switching off sends only the flag, and the server's record follows.
        assertEquals("{\"f\":\"0\"}", sent("load_package_18").toString());
        assertEquals("0", dev.info.getAsJsonObject("remind").get("f").getAsString());

        click(hub, R.id.sb_lin_5);
        // sure_tex carries the cancel label and cacle_tex the power-off label, so each button is
        // chosen by its label.
        assertEquals("取消|关机", dtext(R.id.sure_tex) + "|" + dtext(R.id.cacle_tex));
        dialog(R.id.sure_tex);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(sent("load_package_20"));
        click(hub, R.id.sb_lin_5);
        act(() -> dialog(R.id.cacle_tex), "关机指令已发送");
        assertNotNull(sent("load_package_20"));
    }

    @Test
    public void switchWithoutDaysOpensTheEditorFenceNeedsItsSwitchOffDeviceRefusesPowerOff() {
        // Reminder off with no days set, fence switch off, and device status 3.
        dev.info.add("remind", obj("f", "0", "y", "0000000", "t", "0800"));
        dev.set("efence_switch", "0");
        Device.feedStatus(vins, 3);
        Sheb_shezhi_activity hub = hub(true);
        // With no days, the switch stays off and the reminder editor opens in its place, with no
        // command sent.
        click(hub, R.id.sb_tb_cy);
        assertFalse(checked(hub, R.id.sb_tb_cy));
        assertEquals("吃药提醒", next(hub, Sheb_chiyao_activity.class).getIntent().getStringExtra("Bt"));
        assertNull(sent("load_package_18"));
        click(hub, R.id.sb_lin_4);
        assertEquals("未开启该功能,请联系客服开启", toast());
        assertFalse(started(hub, Sheb_anquanwl_activity.class));
        click(hub, R.id.sb_lin_5);
        // The device-off message is shown instead, and no power-off command reaches the server.
        act(() -> dialog(R.id.cacle_tex), "设备已关机");
        assertNull(sent("load_package_20"));
    }

    @Test
    public void fenceShowsRadiusAndPlaceAndSavesARadius() {
        Sheb_anquanwl_activity f = open(hub(false), R.id.sb_lin_4, Sheb_anquanwl_activity.class);
        // The place is address and detailed_address joined together.
        assertEquals("300 湖北省武汉市光谷大道1号", text(f, R.id.weilan_1) + " " + text(f, R.id.weilan_2));
        type(f, R.id.weilan_1, "0");
        click(f, R.id.icon2Area);
        // A radius of 0 is refused locally and sends nothing.
        assertEquals("请输入有效半径", toast());
        assertNull(sent("efence"));
        type(f, R.id.weilan_1, "800");
        act(() -> click(f, R.id.icon2Area), "设置成功");
        assertEquals("{\"r\":\"800\"}", sent("efence").toString());
        // A fresh settings screen shows 800, read back from the server's record.
        assertEquals("800", text(open(hub(false), R.id.sb_lin_4, Sheb_anquanwl_activity.class), R.id.weilan_1));
    }

    @Test
    public void medicineReminderSavesTimeAndDays() {
        Sheb_shezhi_activity hub = hub(false);
        Sheb_chiyao_activity c = open(hub, R.id.sb_lin_0, Sheb_chiyao_activity.class);
        TimePicker tp = c.findViewById(R.id.shijian);
        // The hour reads 7 without a leading zero, parsed from "0730".
        assertEquals("7:30", tp.getCurrentHour() + ":" + tp.getCurrentMinute());
        assertTrue(checked(c, R.id.chiyao_2) && checked(c, R.id.chiyao_6) && !checked(c, R.id.chiyao_1));
        time(c, 9, 5);
        // Ticking box 1 and unticking box 6 turns "0100010" into "1100000". The time is sent
        // zero-padded as "0905".
        click(c, R.id.chiyao_1);
        click(c, R.id.chiyao_6);
        act(() -> click(c, R.id.icon2Area), "设置成功");
        assertTrue(c.isFinishing());
        // Field order matters, because the JSON is compared as text.
        assertEquals("{\"t\":\"0905\",\"cyc\":\"1100000\"}", sent("load_package_18").toString());
        Sheb_chiyao_activity again = open(hub, R.id.sb_lin_0, Sheb_chiyao_activity.class);
        assertEquals(9, (int) ((TimePicker) again.findViewById(R.id.shijian)).getCurrentHour());
        assertTrue(checked(again, R.id.chiyao_1) && !checked(again, R.id.chiyao_6));
    }

    @Test
    public void familyNumbersAddSetDefaultAndDeleteSendingTheWholeList() {
        Sheb_shezhi_activity hub = hub(false);
        Sheb_qinqinhm_activity q = open(hub, R.id.sb_lin_2, Sheb_qinqinhm_activity.class);
        assertTrue(shown(q.findViewById(R.id.sheb_no_qinqinhao)));
        // The first number added becomes the default, with j "1". Later ones get j "0".
        act(() -> add(q, "儿子", "13900000001"), "设置成功");
        assertFalse(shown(q.findViewById(R.id.sheb_no_qinqinhao)));
        act(() -> add(q, "女儿", "13900000002"), "设置成功");
        assertEquals("[{\"m\":\"13900000001\",\"n\":\"儿子\",\"j\":\"1\"},{\"m\":\"13900000002\",\"n\":\"女儿\",\"j\":\"0\"}]",
                sent("load_package_17").get("list").getAsString());
        // Turning on row 1's switch moves the default to the second number.
        act(() -> row(list(q, R.id.pull_list), 1).findViewById(R.id.qinqinh_toggleButton1).performClick(), "设置成功");
        // Clicking row 0's setdefault view marks the first number for the delete that follows.
        row(list(q, R.id.pull_list), 0).findViewById(R.id.setdefault).performClick();
        click(q, R.id.qqh_del);
        act(() -> dialog(R.id.support_confirm_ok), "设置成功");
        // The remaining number keeps j "1".
        assertEquals("[{\"m\":\"13900000002\",\"n\":\"女儿\",\"j\":\"1\"}]", dev.info.getAsJsonObject("sos").get("list").toString());
        View only = row(list(open(hub, R.id.sb_lin_2, Sheb_qinqinhm_activity.class), R.id.pull_list), 0);
        assertEquals("女儿", text(only, R.id.qinqinh_tex1));
        assertTrue(checked(only, R.id.qinqinh_toggleButton1));
    }

    @Test
    public void familyNumbersHaveElevenDigitsAtMostThreeAndTheDefaultStays() {
        dev.info.add("sos", JsonParser.parseString("{\"c\":\"1\",\"list\":[{\"m\":\"13900000001\",\"n\":\"甲\",\"j\":\"1\"},"
                + "{\"m\":\"13900000002\",\"n\":\"乙\",\"j\":\"0\"}]}"));
        Sheb_qinqinhm_activity q = open(hub(false), R.id.sb_lin_2, Sheb_qinqinhm_activity.class);
        // Ten digits are refused.
        add(q, "丙", "1390000000");
        assertEquals("号码格式不对", toast());
        act(() -> add(q, "丙", "13900000003"), "设置成功");
        // With three numbers, the add button refuses before any dialog opens.
        click(q, R.id.qqh_add);
        assertEquals("亲情号不能多于三条", toast());
        click(q, R.id.qqh_del);
        dialog(R.id.support_confirm_ok);
        assertEquals("没有选择被删除的号码", toast());
        row(list(q, R.id.pull_list), 0).findViewById(R.id.setdefault).performClick();
        click(q, R.id.qqh_del);
        dialog(R.id.support_confirm_ok);
        // The default number cannot be deleted.
        assertEquals("该亲情号为默认亲情号", toast());
        row(list(q, R.id.pull_list), 0).findViewById(R.id.qinqinh_toggleButton1).performClick();
        // The only default's switch cannot be turned off.
        assertEquals("默认亲情号须有一个", toast());
        // None of the refused steps changed the server's three numbers.
        assertEquals(3, dev.info.getAsJsonObject("sos").getAsJsonArray("list").size());
    }

    /** A delete the server refuses leaves both numbers listed, and the second one can still become the default. */
    @Test
    public void refusedDeleteKeepsTheNumbersShown() {
        dev.info.add("sos", JsonParser.parseString("{\"c\":\"1\",\"list\":[{\"m\":\"13900000001\",\"n\":\"甲\",\"j\":\"1\"},"
                + "{\"m\":\"13900000002\",\"n\":\"乙\",\"j\":\"0\"}]}"));
        Sheb_qinqinhm_activity q = open(hub(false), R.id.sb_lin_2, Sheb_qinqinhm_activity.class);
        // Marks the second, non-default number for deletion.
        row(list(q, R.id.pull_list), 1).findViewById(R.id.setdefault).performClick();
        click(q, R.id.qqh_del);
        refused(user, () -> dialog(R.id.support_confirm_ok));
        assertEquals(2, rows(list(q, R.id.pull_list)));
        // After the refused delete, row 1's switch still works and the default moves to it.
        act(() -> row(list(q, R.id.pull_list), 1).findViewById(R.id.qinqinh_toggleButton1).performClick(), "设置成功");
        assertEquals("[{\"m\":\"13900000001\",\"n\":\"甲\",\"j\":\"0\"},{\"m\":\"13900000002\",\"n\":\"乙\",\"j\":\"1\"}]",
                dev.info.getAsJsonObject("sos").get("list").toString());
    }

    @Test
    public void uploadIntervalsAreShownReadOnly() {
        Sheb_shujusc_activity s = open(hub(false), R.id.sb_lin_3, Sheb_shujusc_activity.class);
        // The values come from heart_rate_report and postion_report.
        assertEquals("每隔15分钟|每隔30分钟", text(s, R.id.shangchuan_tex_xl) + "|" + text(s, R.id.shangchuan_tex_dw));
        assertFalse(s.findViewById(R.id.shangchuan_lin_xl).isClickable() || s.findViewById(R.id.shangchuan_lin_dw).isClickable());
    }

    @Test
    public void thresholdsSittingBatteryHeartRateAndATimeWindowStartingBeforeItsEnd() {
        Sheb_shezhi_activity hub = hub(false);
        Sheb_yuzhisz_activity y = open(hub, R.id.sb_lin_1, Sheb_yuzhisz_activity.class);
        // The seeded 120 for limit_sitting lights time1, and 15 for limit_low_powe lights
        // battery2.
        assertTrue(lit(y, R.id.time1) && lit(y, R.id.battery2));
        assertEquals("07:00-21:30-55-110", text(y, R.id.tex_ks) + "-" + text(y, R.id.tex_js) + "-"
                + text(y, R.id.fazhisz_tex1_xl) + "-" + text(y, R.id.fazhisz_tex2_xl));
        // Releasing at 170 stores 180, and releasing at 22 stores 20. After that, time2 and
        // battery3 are lit.
        act(() -> release(y, R.id.timeSeekbar, 170), "设置成功");
        act(() -> release(y, R.id.batterySeekbar, 22), "设置成功");
        assertEquals("180 20", dev.s("limit_sitting") + " " + dev.s("limit_low_powe"));
        click(y, R.id.fazhisz_lin_xl);
        dtype(R.id.zuixiao, "60");
        dtype(R.id.zuida, "100");
        act(() -> dialog(R.id.submit), "设置成功");
        assertEquals("{\"s\":\"60\",\"e\":\"100\"}", dev.info.get("limit_heart_rate").toString());

        // A start of 22:00 is after the stored 21:30 end, so saving is refused with no command
        // sent.
        pickTime(y, R.id.fazhisz_lin_ks, 22, 0);
        assertEquals("22:00", text(y, R.id.tex_ks));
        click(y, R.id.icon2Area);
        assertEquals("开始时间需小于结束时间", toast());
        assertNull(sent("load_package_101"));
        pickTime(y, R.id.fazhisz_lin_ks, 8, 5);
        click(y, R.id.fazhisz_lin_js); // an end time picked, then cancelled
        ((TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.shijian)).setCurrentHour(20);
        dialog(R.id.quxiao);
        // A cancelled end time leaves the shown end unchanged.
        assertEquals("21:30", text(y, R.id.tex_js));
        act(() -> click(y, R.id.icon2Area), "设置成功");
        assertTrue(y.isFinishing());
        // The window is saved as HHmmss strings.
        assertEquals("{\"s\":\"080500\",\"e\":\"213000\"}", dev.info.get("low_powe_time").toString());

        Sheb_yuzhisz_activity again = open(hub, R.id.sb_lin_1, Sheb_yuzhisz_activity.class);
        assertTrue(lit(again, R.id.time2) && lit(again, R.id.battery3));
        // A reopened screen shows the saved start and heart-rate minimum.
        assertEquals("08:05-60", text(again, R.id.tex_ks) + "-" + text(again, R.id.fazhisz_tex1_xl));
    }

    // ---------------------------------------------------------------- helpers (shared with DeviceSettingsV2Test)

    Sheb_shezhi_activity hub(boolean fromShop) { return settings(login(), fromShop, Sheb_shezhi_activity.class); }

    /**
     * Shortcut for sentTo on this test's device.
     */
    JsonObject sent(String cmd) { return sentTo(vins, cmd); }

    /** 网站 → 设备 tab (SheBeiFrag). */
    static WangzhanAct deviceTab(MainActivity main) {
        click(main, R.id.layout4);
        WangzhanAct shop = next(main, WangzhanAct.class);
        click(shop, R.id.layout3);
        return shop;
    }

    /** The settings screen: 设备管理 tab → 设备设置, or 网站 → 设备 tab → 设置 tile. */
    static <T extends Activity> T settings(MainActivity main, boolean fromShop, Class<T> c) {
        // From the shop, the settings tile is item6 of the 设备 tab. Otherwise it is lin_2 of the
        // 设备管理 tab.
        if (fromShop) return open(deviceTab(main), R.id.item6, c);
        click(main, R.id.layout3);
        return open(main, R.id.lin_2, c);
    }

    static <T extends Activity> T open(Activity from, int row, Class<T> c) {
        click(from, row);
        return next(from, c);
    }

    /**
     * Reads the queue of started activities until it is empty, so the intents it reads are used up
     * whether or not one matches.
     */
    static boolean started(Activity from, Class<?> c) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (i.getComponent().getClassName().equals(c.getName())) return true;
        return false;
    }

    /** Runs the action while the stand-in no longer takes the user's sign-in (signed in elsewhere), then takes it again. */
    static void refused(Users.User u, Runnable action) {
        String key = u.user_key;
        // Any key other than the one the server holds makes it answer with the sign-in message.
        // The key is put back after the action.
        u.user_key = key + "x";
        act(action, "请先登录");
        u.user_key = key;
    }

    /** Runs the action and waits for the toast it leads to. */
    static void act(Runnable action, String toast) {
        // Clears the toasts recorded so far before the action, then runs what it posted before
        // waiting for the expected text.
        ShadowToast.reset();
        action.run();
        idle();
        waitToast(toast);
    }

    /** The params of the newest command of that name the stand-in stored for the device, or null. */
    static JsonObject sentTo(String vins, String cmd) {
        List<JsonObject> l = Device.commands(vins);
        // Searches from the end, so the newest command with that name wins.
        for (int i = l.size() - 1; i >= 0; i--)
            if (l.get(i).get("cmd").getAsString().equals(cmd)) return l.get(i).getAsJsonObject("params");
        return null;
    }

    static String dtext(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog is showing or it has no such view.
        TextView t = d == null ? null : d.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    static void dtype(int id, String s) { ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).setText(s); }

    static boolean lit(Activity a, int id) {
        // A row counts as lit when its text colour equals R.color.main.
        return ((TextView) a.findViewById(id)).getCurrentTextColor() == a.getResources().getColor(R.color.main);
    }

    static boolean checked(Activity a, int id) { return ((CompoundButton) a.findViewById(id)).isChecked(); }

    /**
     * Same check on a list row's view rather than an activity.
     */
    static boolean checked(View v, int id) { return ((CompoundButton) v.findViewById(id)).isChecked(); }

    static void add(Activity q, String name, String number) {
        click(q, R.id.qqh_add);
        dtype(R.id.add_xingming, name);
        dtype(R.id.add_haoma, number);
        dialog(R.id.submit);
    }

    /** Drags the seek bar to the value and lets go, as its registered listener sees it. */
    static void release(Activity a, int id, int progress) {
        SeekBar s = a.findViewById(id);
        // setProgress alone does not call onStopTrackingTouch, where the save happens, so the
        // listener is called here.
        s.setProgress(progress);
        shadowOf(s).getOnSeekBarChangeListener().onStopTrackingTouch(s);
    }

    static void time(Activity a, int h, int m) {
        TimePicker tp = a.findViewById(R.id.shijian);
        tp.setCurrentHour(h);
        tp.setCurrentMinute(m);
    }

    static void pickTime(Activity a, int row, int h, int m) {
        click(a, row);
        // The picker in the latest dialog is set, then confirmed with queren.
        TimePicker tp = ShadowDialog.getLatestDialog().findViewById(R.id.shijian);
        tp.setCurrentHour(h);
        tp.setCurrentMinute(m);
        dialog(R.id.queren);
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        // Reads arguments as key, value pairs. A trailing key without a value is ignored.
        for (int i = 0; i + 1 < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }
}
