/*
 * Drives a version-2 device's settings screens end to end against the fake server and checks both
 * what each screen shows and what lands in the device record (`dev`, its `info` and `setting`
 * objects). `seed` fills that record before every test, and `restore` undoes the static firmware
 * and polling changes afterwards. Each test opens a screen through a shared navigation helper,
 * acts on views or dialogs, and waits on a toast or a poll. The private helpers at the end read
 * the step-row database, the upgrade dialog, list rows and interval pickers.
 */
package com.obritor;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;

import com.google.gson.JsonParser;
import com.obritor.base.MyDB;
import com.obritor.bean.Walk;
import com.obritor.datapage.HeartRate;
import com.obritor.sheb.*;
import com.obritor.shengminghuan.R;
import com.obritor.ui.WangzhanAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Device;

import static com.obritor.DeviceSettingsV1Test.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings of a version-2 device, from the 设备管理 tab and the 设备 tab. */
public class DeviceSettingsV2Test extends AppTestBase {

    /**
     * The server-side record of the signed-in account's device, fetched in `seed` and read back by
     * the assertions.
     */
    Device.Dev dev;

    /** A version-2 device whose settings the server already holds. */
    @Before
    public void seed() {
        account("2");
        // `seed` ends by setting a step-row poll interval and firmware, both static values;
        // `restore` resets them so later tests start from the normal state.
        dev = Device.get(vins);
        dev.set("lat", "30.5").set("lng", "114.4").set("address", "湖北省武汉市").set("detailed_address", "光谷大道1号")
                .set("username", "张秀英").set("mobile", "13912345678").set("heart_rate_report", "15").set("postion_report", "30")
                .set("limit_low_powe", "15");
        // The heart-rate range lives under `info`, not `setting`; the heart-rate threshold dialog
        // later shows its lower bound (55) unchanged.
        dev.info.add("limit_heart_rate", obj("s", "55", "e", "110"));
        // Each "KEY=VALUE" pair is split on '=' and stored as a string property, so VOLUME becomes
        // "2" and FENCE becomes "300".
        for (String kv : new String[]{"VOLUME=2", "FENCE=300", "STEPUPLOAD=20"}) dev.setting.addProperty(kv.split("=")[0], kv.split("=")[1]);
        // Reminder entries hold a time, two numeric fields and a seven-character day mask whose
        // first character is Sunday. "0111110" is shown as Monday to Friday, and "1111111" as
        // every day.
        dev.setting.add("DRINKREMIND", JsonParser.parseString("[\"08:00-1-1-0111110\"]"));
        dev.setting.add("REMIND", JsonParser.parseString("[\"07:00-1-1-1111111\"]"));
        // The device and the server both report version 1.0, so the first version check finds
        // nothing newer.
        Device.feedVersion(vins, "1.0");
        Device.setFirmware("1.0");
        Device.waitTime.addProperty("heart_request", "1"); // step rows polled every second
    }

    @After
    public void restore() {
        // Clears the firmware on offer so a later test never inherits 1.2.
        Device.setFirmware(null);
        Device.waitTime.addProperty("heart_request", "20");
    }

    @Test
    public void menuSetsVolumeFindsTheBandPowersOffAndCallsTheDevice() {
        Sheb_shezhi2_activity hub = settings(login(), false, Sheb_shezhi2_activity.class);
        // The menu shows the seeded volume, 2.
        assertEquals("2", text(hub, R.id.te_ty));
        click(hub, R.id.te_ty);
        dialog(R.id.yl5);
        act(() -> dialog(R.id.shi_tex), "设置成功");
        // Choosing level 5 must update both the menu label and the server's VOLUME, so the two
        // values are joined and compared as "5 5".
        assertEquals("5 5", text(hub, R.id.te_ty) + " " + dev.setting.get("VOLUME").getAsString());
        click(hub, R.id.sb_lin_zsh);
        act(() -> dialog(R.id.shi_tex), "寻找手环指令已发送");
        click(hub, R.id.sb_lin_5);
        act(() -> dialog(R.id.cacle_tex), "关机指令已发送");
        // The find-band and power-off actions each push their own package to the device; both must
        // be present.
        assertTrue(sentTo(vins, "load_package_891") != null && sentTo(vins, "load_package_20") != null);
        click(hub, R.id.sb_lin_th);
        assertEquals("张秀英(13912345678)", dtext(R.id.content));
        dialog(R.id.submit);
        // Confirming the contact dialog must start a dial of the wearer's mobile via ACTION_CALL.
        Intent i = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:13912345678", i.getAction() + " " + i.getData());
    }

    @Test
    public void firmwareIsNewestOrOfferedWithTheBatteryOfTheNewestStepRowThenUpgrading() {
        Device.feedStatus(vins, 1);
        // Two step rows with batteries 30 and 80; only the newer row's 80 may reach the upgrade
        // dialog.
        Device.feedSteps(vins, 100, 30, 0, "2024-05-01 08:00:00");
        Device.feedSteps(vins, 900, 80, 0, "2024-05-01 09:00:00");
        Sheb_shezhi2_activity hub = settings(login(), true, Sheb_shezhi2_activity.class);
        // Status 1 means powered on. The wait lasts until the app has stored both rows and the
        // newest row holds 80.
        waitFor(() -> HeartRate.device_state == 1 && power(hub) == 80);
        versionCheck(hub, "最新版本:1.0");
        assertEquals("当前版本:1.0", dtext(R.id.updating_tv));
        Device.setFirmware("1.2");
        versionCheck(hub, "升级至最新版本:1.2");
        assertEquals("80%", dtext(R.id.battery));
        dialog(R.id.fou_tex);
        // Confirming starts the upgrade in the background; the wait ends once the dialog's status
        // line is filled in.
        waitFor(() -> "升级至最新版本:1.2".equals(dtext(R.id.version_tv)) && dtext(R.id.updating_tv) != null);
        // The upgrade package carries only the target version.
        assertEquals("{\"version\":\"1.2\"}", sentTo(vins, "load_package_822").toString());
        versionCheck(hub, "升级至最新版本:1.2");
        // While the device still reports 1.0, reopening the check shows the upgrade as in progress
        // rather than offering it again.
        assertEquals("设备正在升级...", dtext(R.id.updating_tv));
        Device.feedVersion(vins, "1.2");
        // Once the device reports 1.2, a tap on the upgrade row only reports completion.
        act(() -> click(hub, R.id.sb_lin_sj), "升级完成,当前版本:1.2");
    }

    @Test
    public void upgradeIsRefusedAtHalfBatteryOrBelowAndWhileTheDeviceIsOff() {
        // Status 3 blocks the upgrade before any battery check.
        Device.feedStatus(vins, 3);
        Device.feedSteps(vins, 100, 50, 0, "2024-05-01 08:00:00");
        Device.setFirmware("1.2");
        Sheb_shezhi2_activity hub = settings(login(), false, Sheb_shezhi2_activity.class);
        waitFor(() -> HeartRate.device_state == 3 && power(hub) == 50);
        act(() -> click(hub, R.id.sb_lin_sj), "设备尚未开机");
        // With status 2 the check goes ahead and stops at the battery: 50% is refused.
        Device.feedStatus(vins, 2);
        waitFor(() -> HeartRate.device_state == 2);
        versionCheck(hub, "请将手环充电后再进行升级");
        dialog(R.id.fou_tex);
        // Dismissing the refusal closes the dialog and sends no upgrade package.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(sentTo(vins, "load_package_822"));
    }

    @Test
    public void fenceSavesTheRadiusInTheSetting() {
        Sheb_anquanwl2_activity f = open(hub(), R.id.sb_lin_4, Sheb_anquanwl2_activity.class);
        // The radius and the full address joined from `address` and `detailed_address` come from
        // `seed`.
        assertEquals("300 湖北省武汉市光谷大道1号", text(f, R.id.weilan_1) + " " + text(f, R.id.weilan_2));
        // An empty radius is refused locally, with a toast and without waiting for the server.
        type(f, R.id.weilan_1, "");
        click(f, R.id.icon2Area);
        assertEquals("请输入有效半径", toast());
        type(f, R.id.weilan_1, "600");
        act(() -> click(f, R.id.icon2Area), "设置成功");
        // The new radius must reach both the fence package sent to the device and the stored FENCE
        // setting.
        assertEquals("600 600", sentTo(vins, "load_package_122").get("fence").getAsString() + " " + dev.setting.get("FENCE").getAsString());
    }

    @Test
    public void volumeChangeKeepsTheFenceSavedMeanwhile() {
        Sheb_shezhi2_activity hub = hub();
        Sheb_anquanwl2_activity f = open(hub, R.id.sb_lin_4, Sheb_anquanwl2_activity.class);
        type(f, R.id.weilan_1, "480");
        act(() -> click(f, R.id.icon2Area), "设置成功");
        // Resuming the menu makes it reload the settings. The following volume save must not write
        // back a stale 300 over the 480 just saved.
        new android.app.Instrumentation().callActivityOnResume(hub); // back on the menu
        click(hub, R.id.te_ty);
        dialog(R.id.yl5);
        act(() -> dialog(R.id.shi_tex), "设置成功");
        assertEquals("480", text(open(hub, R.id.sb_lin_4, Sheb_anquanwl2_activity.class), R.id.weilan_1));
    }

    @Test
    public void medicineRemindersListAddEditAndNeedADay() {
        WangzhanAct shop = deviceTab(login());
        Sheb_chiyaolb_activity l = open(shop, R.id.item5, Sheb_chiyaolb_activity.class);
        // The seeded "0111110" entry is listed as weekdays with its switch on.
        assertEquals("08:00|重复, 一二三四五|true", first(l));
        Sheb_chiyao2_activity add = open(l, R.id.tianjiaxindizhi_tv, Sheb_chiyao2_activity.class);
        time(add, 12, 30);
        // A new reminder starts with all seven days set, so clearing the first day gives the mask
        // "0111111".
        click(add, R.id.chiyao_1);
        act(() -> click(add, R.id.icon2Area), "设置成功");
        // A successful save closes the editor and appends the entry after the existing one.
        assertTrue(add.isFinishing());
        assertEquals("[\"08:00-1-1-0111110\",\"12:30-1-1-0111111\"]", dev.setting.get("DRINKREMIND").toString());
        // Index 1 is the entry just added.
        Sheb_chiyao2_activity edit = item(open(shop, R.id.item5, Sheb_chiyaolb_activity.class), 1, Sheb_chiyao2_activity.class);
        assertEquals(12, (int) ((TimePicker) edit.findViewById(R.id.shijian)).getCurrentHour());
        // Clearing the remaining six days leaves "0000000". Saving that is refused, and re-ticking
        // only the last day gives "0000001".
        for (int id : new int[]{R.id.chiyao_2, R.id.chiyao_3, R.id.chiyao_4, R.id.chiyao_5, R.id.chiyao_6, R.id.chiyao_7})
            click(edit, id);
        click(edit, R.id.icon2Area);
        assertEquals("提醒周期至少设置一天", toast());
        click(edit, R.id.chiyao_7);
        act(() -> click(edit, R.id.icon2Area), "设置成功");
        assertEquals("12:30-1-1-0000001", dev.setting.getAsJsonArray("DRINKREMIND").get(1).getAsString());
    }

    /** A delete the server refuses leaves the saved list to the retry: reminders, then alarms. */
    @Test
    public void deleteRetriedAfterARefusalRemovesTheSameEntry() {
        // Two entries in each list, so deleting entry 0 leaves a known survivor.
        dev.setting.add("DRINKREMIND", JsonParser.parseString("[\"08:00-1-1-0111110\",\"12:30-1-1-1111111\"]"));
        dev.setting.add("REMIND", JsonParser.parseString("[\"07:00-1-1-1111111\",\"06:05-1-1-0111110\"]"));
        WangzhanAct shop = deviceTab(login());
        Sheb_chiyao2_activity c = item(open(shop, R.id.item5, Sheb_chiyaolb_activity.class), 0, Sheb_chiyao2_activity.class);
        click(c, R.id.del_tv);
        // The first confirm is refused. The retry from the same editor must still remove entry 0,
        // not the entry after it.
        refused(user, () -> dialog(R.id.support_confirm_ok));
        click(c, R.id.del_tv);
        act(() -> dialog(R.id.support_confirm_ok), "设置成功");
        assertEquals("[\"12:30-1-1-1111111\"]", dev.setting.get("DRINKREMIND").toString());

        // The same refuse-then-retry order, repeated for alarms.
        Sheb_naozhong2_activity a = item(open(shop, R.id.item4, Sheb_naozhonglb_activity.class), 0, Sheb_naozhong2_activity.class);
        click(a, R.id.del_tv);
        refused(user, () -> dialog(R.id.support_confirm_ok));
        click(a, R.id.del_tv);
        act(() -> dialog(R.id.support_confirm_ok), "设置成功");
        assertEquals("[\"06:05-1-1-0111110\"]", dev.setting.get("REMIND").toString());
    }

    @Test
    public void alarmsAddSwitchOffAndDelete() {
        WangzhanAct shop = deviceTab(login());
        Sheb_naozhonglb_activity l = open(shop, R.id.item4, Sheb_naozhonglb_activity.class);
        assertEquals("07:00|重复, 日一二三四五六|true", first(l));
        Sheb_naozhong2_activity add = open(l, R.id.tianjiaxindizhi_tv, Sheb_naozhong2_activity.class);
        time(add, 6, 5);
        // From the all-days default, clearing the first and last day leaves Monday to Friday,
        // "0111110".
        click(add, R.id.chiyao_1);
        click(add, R.id.chiyao_7);
        act(() -> click(add, R.id.icon2Area), "设置成功");
        assertEquals("[\"07:00-1-1-1111111\",\"06:05-1-1-0111110\"]", dev.setting.get("REMIND").toString());
        Sheb_naozhonglb_activity l2 = open(shop, R.id.item4, Sheb_naozhonglb_activity.class);
        // Switching off the second row's toggle sets the entry's second field from 1 to 0 and
        // leaves the time and days as they were.
        act(() -> row(list(l2, R.id.list), 1).findViewById(R.id.sb_tb_cy).performClick(), "设置成功");
        assertEquals("06:05-0-1-0111110", dev.setting.getAsJsonArray("REMIND").get(1).getAsString());
        // Deleting entry 0 leaves only the switched-off alarm.
        click(item(l2, 0, Sheb_naozhong2_activity.class), R.id.del_tv);
        act(() -> dialog(R.id.support_confirm_ok), "设置成功");
        assertEquals("[\"06:05-0-1-0111110\"]", dev.setting.get("REMIND").toString());
    }

    @Test
    public void familyNumbersWithAutoAnswer() {
        Sheb_qinqinhm2_activity q = open(hub(), R.id.sb_lin_2, Sheb_qinqinhm2_activity.class);
        assertEquals("自动接听", text(q, R.id.v_s));
        // A 9-digit number is refused with a format toast; the 11-digit numbers that follow are
        // accepted.
        add(q, "儿子", "139000000");
        assertEquals("号码格式不对", toast());
        act(() -> add(q, "儿子", "13900000001"), "设置成功");
        act(() -> add(q, "女儿", "13900000002"), "设置成功");
        // The switch on the second row is toggled, after which both stored entries carry "a":"1".
        act(() -> row(list(q, R.id.pull_list), 1).findViewById(R.id.qinqinh_toggleButton1).performClick(), "设置成功");
        assertEquals("[{\"bo\":false,\"m\":\"13900000001\",\"n\":\"儿子\",\"a\":\"1\"},{\"bo\":false,\"m\":\"13900000002\",\"n\":\"女儿\",\"a\":\"1\"}]",
                dev.setting.get("PHB").toString());
        // Pressing delete with no row marked only shows a toast.
        click(q, R.id.qqh_del);
        assertEquals("没有选择被删除的号码", toast());
        // The setdefault view marks a row for deletion.
        row(list(q, R.id.pull_list), 0).findViewById(R.id.setdefault).performClick();
        click(q, R.id.qqh_del);
        act(() -> dialog(R.id.support_confirm_ok), "设置成功");
        assertEquals("[{\"bo\":false,\"m\":\"13900000002\",\"n\":\"女儿\",\"a\":\"1\"}]", dev.setting.get("PHB").toString());
    }

    /** A delete the server refuses leaves both numbers listed, and the second one's switch still works. */
    @Test
    public void refusedDeleteKeepsTheNumbersShown() {
        dev.setting.add("PHB", JsonParser.parseString("[{\"bo\":false,\"m\":\"13900000001\",\"n\":\"儿子\",\"a\":\"1\"},"
                + "{\"bo\":false,\"m\":\"13900000002\",\"n\":\"女儿\",\"a\":\"0\"}]"));
        Sheb_qinqinhm2_activity q = open(hub(), R.id.sb_lin_2, Sheb_qinqinhm2_activity.class);
        // Marks the second number, the one with "a":"0", for the refused delete.
        row(list(q, R.id.pull_list), 1).findViewById(R.id.setdefault).performClick();
        click(q, R.id.qqh_del);
        refused(user, () -> dialog(R.id.support_confirm_ok));
        // After the refusal both rows stay listed, and the second row's switch still saves,
        // turning its "a" to "1".
        assertEquals(2, rows(list(q, R.id.pull_list)));
        act(() -> row(list(q, R.id.pull_list), 1).findViewById(R.id.qinqinh_toggleButton1).performClick(), "设置成功");
        assertEquals("[{\"bo\":false,\"m\":\"13900000001\",\"n\":\"儿子\",\"a\":\"1\"},{\"bo\":false,\"m\":\"13900000002\",\"n\":\"女儿\",\"a\":\"1\"}]",
                dev.setting.get("PHB").toString());
    }

    @Test
    public void uploadIntervalsOfHeartRatePositionAndSteps() {
        Sheb_shujusc2_activity s = open(hub(), R.id.sb_lin_3, Sheb_shujusc2_activity.class);
        // Heart rate and position come from `seed`, and steps from the STEPUPLOAD setting.
        assertEquals("每隔15分钟|每隔30分钟|每隔20分钟", intervals(s));
        pick(s, R.id.shangchuan_lin_xl, 5);
        pick(s, R.id.shangchuan_lin_dw, 10);
        pick(s, R.id.shangchuan_lin_jb, 45);
        assertEquals("每隔5分钟|每隔10分钟|每隔45分钟", intervals(s));
        // Each picker writes its own key: heart rate to HRTSTART, position to UPLOAD, steps to
        // STEPUPLOAD.
        assertEquals("5|10|45", dev.setting.get("HRTSTART").getAsString() + "|" + dev.setting.get("UPLOAD").getAsString()
                + "|" + dev.setting.get("STEPUPLOAD").getAsString());
    }

    @Test
    public void thresholdsOfSittingBatteryAndHeartRate() {
        Sheb_yuzhisz2_activity y = open(hub(), R.id.sb_lin_1, Sheb_yuzhisz2_activity.class);
        assertFalse(shown(y.findViewById(R.id.fazhisz_lin_ks)) || shown(y.findViewById(R.id.icon2Area)));
        assertTrue(lit(y, R.id.battery2));
        // Releasing the sitting seekbar at 170 saves 180 to limit_sitting, so the stored value is
        // not the raw progress.
        act(() -> release(y, R.id.timeSeekbar, 170), "设置成功");
        assertTrue(lit(y, R.id.time2));
        assertEquals("180", dev.s("limit_sitting"));
        // A release at 22 saves a battery threshold of 20.
        act(() -> release(y, R.id.batterySeekbar, 22), "设置成功");
        assertEquals("20", dev.setting.get("BATVALUE").getAsString());
        click(y, R.id.fazhisz_lin_xl);
        // The heart-rate dialog opens with the seeded lower bound. Only the upper bound is
        // changed, and HEARTSHOLD keeps both.
        assertEquals("55", dtext(R.id.zuixiao));
        dtype(R.id.zuida, "100");
        act(() -> dialog(R.id.submit), "设置成功");
        assertEquals("{\"s\":\"55\",\"e\":\"100\"} 100", dev.setting.get("HEARTSHOLD") + " " + text(y, R.id.fazhisz_tex2_xl));
    }

    // ---------------------------------------------------------------- helpers

    Sheb_shezhi2_activity hub() { return settings(login(), true, Sheb_shezhi2_activity.class); }

    /** Battery level of the newest step row the app stored, -1 when none. */
    static int power(Activity a) {
        // Opens the app's step-row table, takes the row with the latest add_time, and closes the
        // database before parsing its power string.
        MyDB.WalkDBDao db = MyDB.createWalk(a);
        db.startReadableDatabase();
        Walk w = db.queryFirst("add_time desc");
        db.closeDatabase();
        return w == null ? -1 : Integer.parseInt(w.getPower());
    }

    /** Taps 固件升级 and waits for the new dialog it leads to. */
    static void versionCheck(Activity hub, String versionText) {
        // The previous dialog is captured so the wait accepts only a dialog opened by this tap,
        // even when an earlier one shows the same text.
        Object before = ShadowDialog.getLatestDialog();
        click(hub, R.id.sb_lin_sj);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && versionText.equals(dtext(R.id.version_tv)));
    }

    /** The first row of a reminder list: time, repeat, switch. */
    static String first(Activity l) {
        android.view.View r = row(list(l, R.id.list), 0);
        // Joins the row's time text, repeat text and switch state with '|'.
        return text(r, R.id.sb_tex1_cy) + "|" + text(r, R.id.sb_tex2_cy) + "|" + checked(r, R.id.sb_tb_cy);
    }

    /** Taps the list entry (the list's header row counts as position 0). */
    static <T extends Activity> T item(Activity l, int i, Class<T> c) {
        // Position 0 is the list header, so entry i is clicked at position i + 1.
        list(l, R.id.list).performItemClick(null, i + 1, 0);
        return next(l, c);
    }

    static String intervals(Activity s) {
        return text(s, R.id.shangchuan_tex_xl) + "|" + text(s, R.id.shangchuan_tex_dw) + "|" + text(s, R.id.shangchuan_tex_jb);
    }

    /** Opens the row's interval picker, turns it to the value and confirms. */
    static void pick(Activity s, int row, int value) {
        click(s, row);
        NumberPicker np = ShadowDialog.getLatestDialog().findViewById(R.id.shangchuan_np);
        int old = np.getValue();
        np.setValue(value);
        // NumberPicker.setValue does not notify its listener, so the change callback is invoked by
        // hand before the confirm.
        shadowOf(np).getOnValueChangeListener().onValueChange(np, old, value);
        act(() -> dialog(R.id.queren), "设置成功");
    }
}
