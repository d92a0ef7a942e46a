/*
 * Robolectric tests for the device list and the wearer's data. They cover switching the default
 * device, deleting from the side menu, binding a new device, editing the wearer profile and health
 * archive, viewing the service centre and related users, editing the user's own information, and
 * opening help. Each test seeds an account, logs in and walks the screens with the AppTestBase
 * click, type and wait helpers, then checks both the server's Device or Users records and what
 * Config keeps locally. deviceTab stores the main activity in a field so later steps and Config
 * lookups can use it.
 */
package com.obritor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.obritor.base.Config;
import com.obritor.bean.Geren_city;
import com.obritor.bean.Geren_sheb;
import com.obritor.geren.Geren_help_activity;
import com.obritor.geren.Geren_help_app_activity;
import com.obritor.geren.Geren_help_sb_activity;
import com.obritor.geren.Geren_shebeigl_activity;
import com.obritor.geren.Geren_shebeigl_add_activity;
import com.obritor.geren.Geren_wodexx_activity;
import com.obritor.sheb.Sheb_fuwu_activity;
import com.obritor.sheb.Sheb_guanlianyh_activity;
import com.obritor.sheb.Sheb_jiankangda_activity;
import com.obritor.sheb.Sheb_peidairxx_activity;
import com.obritor.sheb.Sheb_quyu_activity;
import com.obritor.sheb.Sheb_shezhi2_activity;
import com.obritor.sheb.Sheb_shezhi_activity;
import com.obritor.shengminghuan.R;
import com.obritor.support.uibase.PhotoSelActivity;
import com.obritor.ui.MainActivity;
import com.obritor.ui.WangzhanAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import standin.Device;
import standin.StandIn;
import standin.Users;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Devices, the wearer, my information, help, the settings menu. */
public class DeviceManageTest extends AppTestBase {

    /**
     * Set only by deviceTab. wearerProfile, healthArchive and serviceCentre read it after opening
     * a tab, while the other tests use their own local main.
     */
    MainActivity main;

    /** Logs in and opens an entry of the 设备管理 tab. */
    <T extends Activity> T deviceTab(int entry, Class<T> c) {
        main = login();
        click(main, R.id.layout3);
        click(main, entry);
        return next(main, c);
    }

    /** The list's items without its header, once `count` have arrived. */
    static ListAdapter rows(ListView l, int count) {
        // Waits until the list is visible and holds exactly count rows, so a check never reads a
        // list that is still loading.
        waitFor(() -> l.getVisibility() == View.VISIBLE && rows(l) == count);
        return items(l);
    }

    /**
     * Matches on vins_no with equals. A missing number fails with an AssertionError naming it.
     */
    static int rowOf(ListAdapter a, String vins_no) {
        for (int i = 0; i < a.getCount(); i++) if (((Geren_sheb) a.getItem(i)).getVins_no().equals(vins_no)) return i;
        throw new AssertionError(vins_no);
    }

    static void deleteRow(ListView l, ListAdapter a, String vins_no) {
        // A new row view is built with getView and a null convertView, then its delete image is
        // clicked. The test relies on getView attaching the delete handler.
        a.getView(rowOf(a, vins_no), null, l).findViewById(R.id.shebeigl_image3).performClick();
        idle();
    }

    /** The switch from the shop shell's back area, the settings menu following the default device's version, deletion from the side menu. */
    @Test
    public void devicesSwitchAndDeleteAndTheSettingsMenuFollowsTheVersion() {
        // A second device of version 2 is bound, making it the default, so the settings entry
        // opens the version-2 screen.
        account("1");
        String v2 = "W" + mobile;
        Device.addDevice(v2, "2");
        Device.bind(user, v2); // now the default
        MainActivity main = login();
        click(main, R.id.layout3);
        click(main, R.id.lin_2);
        intentFor(main, Sheb_shezhi2_activity.class);

        click(main, R.id.layout4);
        WangzhanAct wz = next(main, WangzhanAct.class);
        click(wz, R.id.back_area);
        Geren_shebeigl_activity sw = next(wz, Geren_shebeigl_activity.class);
        assertEquals("切换设备", text(sw, R.id.titlebarTxt));
        ListView l = list(sw, R.id.pull_list);
        // Adds 1 because position 0 of the ListView is the header, which rows() leaves out.
        l.performItemClick(null, rowOf(rows(l, 2), vins) + 1, 0);
        waitFor(sw::isFinishing);
        assertEquals(vins, Config.getLoginInfo().getVins_no());
        // Switching back to the first device makes version "1" the default, so the same entry now
        // opens Sheb_shezhi_activity.
        assertEquals("1", Config.getDefautDeviceInfo(main).version);
        click(main, R.id.lin_2);
        intentFor(main, Sheb_shezhi_activity.class);

        click(main, R.id.geren_lin1);
        Geren_shebeigl_activity gl = next(main, Geren_shebeigl_activity.class);
        assertEquals("设备管理", text(gl, R.id.titlebarTxt));
        ListView l2 = list(gl, R.id.pull_list);
        rows(l2, 2);
        // Enters edit mode, shown by the right text changing to "完成".
        click(gl, R.id.icon2Area);
        assertEquals("完成", text(gl, R.id.rightText));
        // The current default cannot be deleted.
        deleteRow(l2, rows(l2, 2), vins);
        assertEquals("默认设备无法删除", toast());
        deleteRow(l2, rows(l2, 2), v2);
        waitToast("删除成功");
        // With one device left, which is also the default, the at-least-one message appears rather
        // than the default message.
        deleteRow(l2, rows(l2, 1), vins);
        assertEquals("设备至少有一个", toast());
    }

    /** An empty number is refused, an unknown one shows the server's message, a known one is bound and becomes the default. */
    @Test
    public void bindingADevice() {
        account("1");
        String v2 = "W" + mobile;
        Device.addDevice(v2, "2");
        MainActivity main = login();
        click(main, R.id.geren_lin1);
        Geren_shebeigl_activity gl = next(main, Geren_shebeigl_activity.class);
        click(gl, R.id.add_sheb);
        Geren_shebeigl_add_activity add = next(gl, Geren_shebeigl_add_activity.class);
        // An empty number is refused locally, so no Relation/add request is made.
        click(add, R.id.add);
        assertEquals("设备号为空", toast());
        assertNull(StandIn.get().last("Relation/add"));
        type(add, R.id.add_shebeihao, "X" + mobile);
        click(add, R.id.add);
        // The server's message for an unknown number is shown and the screen stays open for
        // another try.
        waitToast("设备号不存在");
        assertFalse(add.isFinishing());
        type(add, R.id.add_shebeihao, v2);
        click(add, R.id.add);
        waitToast("添加成功");
        assertTrue(add.isFinishing());
        assertEquals(v2, Config.getLoginInfo().getVins_no());
        // The bound device becomes the login's default, with its version "2".
        assertEquals("2", Config.getDefautDeviceInfo(add).version);
    }

    static void pick(ListView l, String title) {
        // The click happens inside the wait, once the list is visible with an adapter. Returning
        // true ends the wait, so only the first row with that title is clicked.
        waitFor(() -> {
            if (l.getVisibility() != View.VISIBLE || l.getAdapter() == null) return false;
            for (int i = 0; i < l.getAdapter().getCount(); i++)
                if (((Geren_city) l.getAdapter().getItem(i)).getTitle().equals(title)) {
                    l.performItemClick(null, i, 0);
                    return true;
                }
            return false;
        });
        // Lets the picker load its next level before the following pick.
        idle();
    }

    /** The wearer profile from the 设备管理 tab: picture upload, sex, the region picker, height and weight, submit. */
    @Test
    public void wearerProfile() throws Exception {
        account("1");
        // The wearer profile is entry lin_1 of the 设备管理 tab.
        Sheb_peidairxx_activity p = deviceTab(R.id.lin_1, Sheb_peidairxx_activity.class);

        click(p, R.id.peidairxx_lin_tx);
        Intent photo = intentFor(p, PhotoSelActivity.class);
        File f = new File(p.getCacheDir(), "head.jpg");
        // Writes an 8×8 PNG image to a file named head.jpg. Its bytes are compared with what the
        // server serves, which shows the file is uploaded unchanged.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
        byte[] img = Files.readAllBytes(f.toPath());
        // Answers the photo picker the way PhotoSelActivity would, with the file path in the
        // "result" extra.
        shadowOf(p).receiveResult(photo, Activity.RESULT_OK, new Intent().putExtra("result", f.getPath()));
        waitToast("上传成功");
        String path = Device.get(vins).s("img_path");
        // The server's new img_path is also kept in the local device info.
        assertEquals(path, Config.getDeviceInfo(p).img_path);
        try (InputStream in = new URL(path).openStream()) {
            assertArrayEquals(img, in.readAllBytes());
        }

        type(p, R.id.peidairxx_ed_nc, "张三");
        click(p, R.id.peidairxx_lin_xb);
        dialog(R.id.nan);
        click(p, R.id.peidairxx_lin_qy);
        Intent qi = intentFor(p, Sheb_quyu_activity.class);
        // The region picker is launched with the intent the profile started, and its result is fed
        // back by hand at the end.
        Sheb_quyu_activity q = launch(Sheb_quyu_activity.class, qi);
        ListView ql = (ListView) q.findViewById(R.id.xauze_diqu_list);
        // Three picks take the picker through its levels: 上海市, then 上海市 again, then 浦东新区. The
        // three titles are joined into the address.
        pick(ql, "上海市");
        pick(ql, "上海市");
        pick(ql, "浦东新区");
        assertTrue(q.isFinishing());
        shadowOf(p).receiveResult(qi, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
        assertEquals("上海市上海市浦东新区", text(p, R.id.peidairxx_tex_qy));

        // none stored: the pickers show 170 cm and 60 kg; a weight scrolled to and cancelled is dropped
        click(p, R.id.peidairxx_lin_sg);
        dialog(R.id.queren);
        click(p, R.id.peidairxx_lin_tz);
        NumberPicker np = ShadowDialog.getLatestDialog().findViewById(R.id.shuzhi);
        // setValue does not call the change listener, so it is called directly with old value 60
        // and new value 75.
        np.setValue(75);
        shadowOf(np).getOnValueChangeListener().onValueChange(np, 60, 75);
        // The cancelled 75 must not stick. Reopening and confirming keeps 60.
        dialog(R.id.quxiao);
        click(p, R.id.peidairxx_lin_tz);
        dialog(R.id.queren);
        assertEquals("170cm 60kg", text(p, R.id.peidairxx_tex_sg) + " " + text(p, R.id.peidairxx_ed_tz));

        click(p, R.id.icon2Area);
        waitToast("保存成功");
        assertTrue(p.isFinishing());
        Device.Dev d = Device.get(vins);
        assertEquals("张三", d.s("nickname"));
        assertEquals("男", d.s("sex"));
        assertEquals("上海市上海市浦东新区", d.s("address"));
        // The server stores height and weight as bare numbers, without the cm and kg shown on
        // screen.
        assertEquals("170 60", d.s("height") + " " + d.s("weight"));
        // Read through the field main set by deviceTab.
        assertEquals("张三", Config.getDeviceInfo(main).nickname);
    }

    /** The health archive from the wearer profile: more than 250 characters refused, else saved. */
    @Test
    public void healthArchive() {
        account("1");
        Sheb_peidairxx_activity p = deviceTab(R.id.lin_1, Sheb_peidairxx_activity.class);
        click(p, R.id.peidairxx_lin_jk);
        Sheb_jiankangda_activity h = next(p, Sheb_jiankangda_activity.class);
        // 251 copies of one character, one more than the 250 allowed.
        type(h, R.id.anquanda_ed_jk, new String(new char[251]).replace('\0', '字'));
        click(h, R.id.icon2Area);
        assertEquals("提交字数不得大于250个字", toast());
        type(h, R.id.anquanda_ed_jk, "高血压, 按时服药");
        click(h, R.id.icon2Area);
        waitToast("保存成功");
        assertEquals("高血压, 按时服药", Device.get(vins).s("archive"));
        // The local device info follows the saved archive as well.
        assertEquals("高血压, 按时服药", Config.getDeviceInfo(main).archive);
    }

    /** No centre bound shows the notice; a bound centre is shown with its place on the map. */
    @Test
    public void serviceCentre() {
        account("1");
        Sheb_fuwu_activity none = deviceTab(R.id.lin_4, Sheb_fuwu_activity.class);
        waitFor(() -> none.findViewById(R.id.sheb_no_fuwu).getVisibility() == View.VISIBLE);

        // Assigning the centre on the server after the first screen opened shows the screen
        // fetches it again when reopened.
        Device.get(vins).center_id = "1";
        click(main, R.id.lin_4);
        Sheb_fuwu_activity c = next(main, Sheb_fuwu_activity.class);
        // Every field comes from the server's record for centre "1".
        waitFor(() -> text(c, R.id.fuwu_1).equals("浦东养老服务中心"));
        assertEquals("08:00-20:00", text(c, R.id.fuwu_2));
        assertEquals("021-50000001", text(c, R.id.fuwu_3));
        assertEquals("上海市浦东新区世纪大道 100 号", text(c, R.id.fuwu_4));
    }

    /** Every user bound to the device. */
    @Test
    public void relatedUsers() {
        account("1");
        // Same length as the account's mobile, with a different prefix.
        String other = "139" + mobile.substring(3);
        Device.bind(Users.addUser(other, "123456"), vins);
        Sheb_guanlianyh_activity g = deviceTab(R.id.lin_3, Sheb_guanlianyh_activity.class);
        ListView l = list(g, R.id.pull_list);
        ListAdapter a = rows(l, 2);
        // The account owner comes first, then the user bound afterwards. Each row's nickname here
        // is the user's mobile.
        assertEquals(mobile, ((com.obritor.bean.Sheb_guanlianyh) a.getItem(0)).getNickname());
        assertEquals(other, ((com.obritor.bean.Sheb_guanlianyh) a.getItem(1)).getNickname());
    }

    /** My information from the side menu: name and ID-card number sent as text and kept in the login. */
    @Test
    public void myInformation() {
        account("1");
        MainActivity main = login();
        click(main, R.id.geren_lin2);
        Geren_wodexx_activity w = next(main, Geren_wodexx_activity.class);
        type(w, R.id.wodexx_ed_xm, "李四");
        type(w, R.id.wodexx_ed_sfz, "310101199001011234");
        click(w, R.id.icon2Area);
        waitToast("修改成功");
        assertTrue(w.isFinishing());
        // The Users record on the server holds the new name and ID number.
        assertEquals("李四", user.nickname);
        assertEquals("310101199001011234", user.card_no);
        assertEquals("李四", Config.getLoginInfo().getNickname());
    }

    /** From the side menu, the help menu opens app help and device help. */
    @Test
    public void help() {
        account("1");
        MainActivity main = login();
        click(main, R.id.geren_lin3);
        Geren_help_activity h = next(main, Geren_help_activity.class);
        click(h, R.id.help_app);
        assertEquals("APP使用帮助", text(next(h, Geren_help_app_activity.class), R.id.titlebarTxt));
        click(h, R.id.help_sb);
        assertEquals("设备使用帮助", text(next(h, Geren_help_sb_activity.class), R.id.titlebarTxt));
    }
}
