/*
 * Robolectric tests of the device message and notification screens. Each test queues messages
 * through Device.feedMessage and signs in, then reads what the app built: the group rows of the
 * ExpandableListView adapters, the activities started from taps, and the notifications posted to
 * the NotificationManager shadow. The helpers turn list positions into clicks and search view
 * trees for a label. switchAndFeed waits until the app's own background work has stopped, then
 * changes the cached device switches before new messages arrive, so the notifications that follow
 * are built from the new switches.
 */
package com.obritor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obritor.base.Config;
import com.obritor.base.DataSync;
import com.obritor.bean.DeviceMessage;
import com.obritor.bean.PeidaiRen;
import com.obritor.message.DeviceMessageFrag;
import com.obritor.message.MessageDetailsAct;
import com.obritor.message.OtherMessageFrag;
import com.obritor.shengminghuan.R;
import com.obritor.support.net.NetServer;
import com.obritor.support.utils.AHandler;
import com.obritor.support.uibase.SplashActivity;
import com.obritor.ui.MainActivity;
import com.obritor.ui.WangzhanAct;
import com.obritor.ui.login.LoginActivity;
import com.pulltorefresh.PullToRefreshSwipeExpandListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device and other messages, details, notifications. */
public class MessagesTest extends AppTestBase {

    /**
     * Counter shared by every feed call in one test instance; each call raises it before
     * formatting, so the first message gets seconds 01, the next 02, and later messages are newer.
     */
    int n;

    /** A device message fed to the stand-in, one second apart from the previous one (newer). */
    void feed(String type, String title, String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("type", type); m.put("title", title); m.put("content", title + "内容");
        // Taking ++n before formatting gives seconds 01 on the first call. A later add_time pair
        // in kv overrides this value, which is how the repeated alarm in the first test copies the
        // first alarm's seconds 01.
        m.put("add_time", String.format("2024-05-01 10:00:%02d", ++n));
        // Extra arguments are read as key/value pairs; the i + 1 bound drops a trailing key that
        // has no value.
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        Device.feedMessage(vins, m);
    }

    static ExpandableListView list(Fragment f, int id) {
        // Unwraps the pull-to-refresh wrapper to reach the inner ExpandableListView that holds the
        // adapter.
        return ((PullToRefreshSwipeExpandListView) f.getView().findViewById(id)).getRefreshableView();
    }

    static List<String> titles(ExpandableListView l) {
        List<String> t = new ArrayList<>();
        ExpandableListAdapter a = l.getExpandableListAdapter();
        // A list without an adapter yet yields an empty list, so waitFor can poll this before the
        // first load lands.
        for (int i = 0; a != null && i < a.getGroupCount(); i++) t.add(((DeviceMessage) a.getGroup(i)).title);
        return t;
    }

    static View row(ExpandableListView l, int group) {
        // Builds a fresh group view with no convertView, so it reflects the adapter's data at the
        // time of the call rather than whatever row is on screen.
        return l.getExpandableListAdapter().getGroupView(group, false, null, l);
    }

    static void tapGroup(ExpandableListView l, int group) {
        // performItemClick takes a flat position, so the group index is packed and then flattened;
        // idle() then runs the work the click posted.
        l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
        idle();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given string; returns
     * null when no view in the tree matches.
     */
    static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    static List<Notification> notes() {
        NotificationManager m = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Counts every notification currently posted; a notification that the app cancels drops
        // out of the count.
        return shadowOf(m).getAllNotifications();
    }

    /**
     * Once what the app has under way has landed (DataSync's requests, the work their replies hand to AHandler,
     * where the device info is saved, and what that posts back, seen quiet at two looks 20 ms apart), sets the
     * device's switches in the cached info, feeds the messages and pulls the list.
     */
    static void switchAndFeed(DeviceMessageFrag f, Consumer<PeidaiRen> switches, Runnable feeding) throws Exception {
        // Both fields are private: pending is read on the DataSync._THIS instance, and POOL is
        // static, hence get(null) below.
        Field pending = NetServer.class.getDeclaredField("pending"), pool = AHandler.class.getDeclaredField("POOL");
        pending.setAccessible(true);
        pool.setAccessible(true);
        List<?> requests = (List<?>) pending.get(DataSync._THIS);
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) pool.get(null);
        // Quiet means no queued request (read under the list's own lock), no running pool task and
        // an idle main looper.
        BooleanSupplier quiet = () -> {
            synchronized (requests) {
                if (!requests.isEmpty()) return false;
            }
            return tasks.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        };
        // Checking twice, 20 ms apart, keeps work that is being handed between the request list,
        // the pool and the looper from passing as quiet in the gap.
        waitFor(() -> {
            if (!quiet.getAsBoolean()) return false;
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
            return quiet.getAsBoolean();
        });
        // The cached device info is read, changed and written back before any message is fed, so
        // the notification code sees the new switches.
        PeidaiRen ren = Config.getDeviceInfo(f.getActivity());
        switches.accept(ren);
        Config.updateDeviceInfo(f.getActivity(), ren);
        feeding.run();
        // Starts the refresh directly instead of drawing a pull gesture.
        f.onPullDownToRefresh(null);
    }

    static DeviceMessage data(Notification note) {
        // The tap intent carries the message as the serializable "_data" extra, the same extra
        // MainActivity is started with later in this file.
        return (DeviceMessage) shadowOf(note.contentIntent).getSavedIntent().getSerializableExtra("_data");
    }

    /** The 通知中心 tab fetches, stores once, lists, searches, filters by tab, marks read, deletes; a tap opens the details. */
    @Test
    public void deviceMessagesAreListedSearchedReadAndDeleted() {
        account("1");
        feed("5", "跌倒报警", "detail_id", "9001");
        // Same detail_id and same time as the first alarm; the two-row list below shows it is
        // stored only once.
        feed("5", "跌倒报警", "detail_id", "9001", "add_time", "2024-05-01 10:00:01"); // the same message again
        feed("4", "吃药提醒");
        feed("1", "系统消息");
        MainActivity main = login();
        click(main, R.id.layout2);
        Fragment f = frag(main, DeviceMessageFrag.class);
        ExpandableListView l = list(f, R.id.message_listview);
        waitFor(() -> titles(l).size() == 2);
        // Newest first: the reminder has seconds 03 and the alarm 01. The type 1 message is not in
        // this tab.
        assertEquals(Arrays.asList("吃药提醒", "跌倒报警"), titles(l));
        // The dot marks an unread message.
        assertEquals(View.VISIBLE, row(l, 0).findViewById(R.id.dot).getVisibility());

        TextView search = (TextView) f.getView().findViewById(R.id.search);
        // The filter follows the text as it is typed, with no submit.
        search.setText("跌倒");
        assertEquals(Arrays.asList("跌倒报警"), titles(l));
        search.setText("");
        f.getView().findViewById(R.id.tag_layout3).performClick(); // 提醒
        assertEquals(Arrays.asList("吃药提醒"), titles(l));
        f.getView().findViewById(R.id.tag_layout1).performClick(); // 全部

        // Opening the details also marks the reminder read, which the dot check at the end
        // confirms.
        tapGroup(l, 0);
        MessageDetailsAct details = next(main, MessageDetailsAct.class);
        assertEquals("吃药提醒", text(details, R.id.details_title));
        assertEquals("吃药提醒内容", text(details, R.id.details_content));

        // row(l, 1) is the alarm, whose delete button is found by its label inside the row.
        find(row(l, 1), "删除").performClick();
        assertEquals("删除成功", toast());
        assertEquals(Arrays.asList("吃药提醒"), titles(l));
        assertEquals(View.INVISIBLE, row(l, 0).findViewById(R.id.dot).getVisibility()); // read, as stored
    }

    /** Other messages from the shop shell's 消息 tab; the details of a conversation: grouped under its head, a child opens its chat. */
    @Test
    public void otherMessagesAndConversationsInTheShopShell() {
        account("1");
        feed("1", "系统消息");
        // Both service messages share combine 77, so they end up as one group headed by the first
        // one, with two children.
        feed("3", "上门服务", "service_id", "77", "combine", "77", "view", "2");
        feed("3", "服务已接单", "service_id", "78", "combine", "77", "view", "3");
        feed("5", "跌倒报警");
        MainActivity main = login();
        click(main, R.id.layout4);
        WangzhanAct wz = next(main, WangzhanAct.class);
        click(wz, R.id.layout4);
        Fragment f = frag(wz, DeviceMessageFrag.class);
        ExpandableListView l = list(f, R.id.message_listview);
        waitFor(() -> titles(l).size() == 2);
        // The alarm, fed last, comes first; the type 1 message stays out of this tab.
        assertEquals(Arrays.asList("跌倒报警", "上门服务"), titles(l));
        tapGroup(l, 1);
        assertEquals(2, l.getExpandableListAdapter().getChildrenCount(1));
        // Child 0 of group 1 is turned into a flat position the same way tapGroup does it for a
        // group.
        l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        MessageDetailsAct chat = next(wz, MessageDetailsAct.class);
        ViewGroup bubbles = (ViewGroup) chat.findViewById(R.id.mess_lay);
        assertEquals(1, bubbles.getChildCount());
        assertEquals("服务已接单", text(bubbles.getChildAt(0), R.id.title));

        click(wz, R.id.other_tab);
        ExpandableListView other = list(frag(wz, OtherMessageFrag.class), R.id.other_message_listview);
        // The type 1 message is listed only under the other-messages tab.
        assertEquals(Arrays.asList("系统消息"), titles(other));
    }

    /** Notifications: none on the first run; then the newest five, with the ring/vibration switches (silent with both off); none while notices are off; the details from a notification in either shell. */
    @Test
    public void newMessagesNotifyFollowingTheDevicesSwitches() throws Exception {
        account("1");
        // This message is already waiting before the first login; the first run lists it but posts
        // no notification.
        feed("5", "旧报警");
        LoginActivity login = next(launch(SplashActivity.class), LoginActivity.class);
        MainActivity main = next(signIn(login, mobile), MainActivity.class);
        click(main, R.id.layout2);
        ExpandableListView l = list(frag(main, DeviceMessageFrag.class), R.id.message_listview);
        waitFor(() -> titles(l).size() == 1);
        assertEquals(0, notes().size());

        // The kept login sends the second launch straight from the splash screen to MainActivity.
        main = next(launch(SplashActivity.class), MainActivity.class); // the second run
        click(main, R.id.layout2);
        DeviceMessageFrag f = frag(main, DeviceMessageFrag.class);
        // the launch's device and notice requests land first: neither brings or saves part of what follows
        switchAndFeed(f, ren -> { ren.cuetone = "1"; ren.vibration = "1"; }, () -> { for (int i = 1; i <= 7; i++) feed("4", "提醒" + i); });
        // Seven reminders arrive but only five are notified: the newest, 3 through 7.
        waitFor(() -> notes().size() == 5);
        Set<String> shown = new HashSet<>();
        for (Notification note : notes()) {
            shown.add(data(note).title);
            assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, note.defaults);
        }
        assertEquals(new HashSet<>(Arrays.asList("提醒3", "提醒4", "提醒5", "提醒6", "提醒7")), shown);

        // Ring off with vibration still on leaves only the vibrate default.
        switchAndFeed(f, ren -> ren.cuetone = "0", () -> feed("5", "震动报警"));
        waitFor(() -> notes().size() == 6);
        Notification buzz = null;
        for (Notification note : notes()) if (data(note).title.equals("震动报警")) buzz = note;
        assertEquals(Notification.DEFAULT_VIBRATE, buzz.defaults);

        switchAndFeed(f, ren -> ren.vibration = "0", () -> feed("5", "无声报警"));
        waitFor(() -> notes().size() == 7);
        for (Notification note : notes()) if (data(note).title.equals("无声报警")) assertEquals(0, note.defaults);

        // With notices off, the message is still listed, but the count stays at seven.
        switchAndFeed(f, ren -> ren.notice = "0", () -> feed("5", "静默报警"));
        waitFor(() -> titles(list(f, R.id.message_listview)).contains("静默报警"));
        assertEquals(7, notes().size());

        // a tap on the notification opens the shop shell's message tab and the details; MainActivity takes the same extra
        Intent tap = shadowOf(buzz.contentIntent).getSavedIntent();
        WangzhanAct wz = launch(WangzhanAct.class, tap);
        MessageDetailsAct details = next(wz, MessageDetailsAct.class);
        assertEquals("震动报警", text(details, R.id.details_title));
        // Opening the details from the notification removes it, so the seven posted drop to six.
        assertEquals(6, notes().size());
        assertTrue(shown(frag(wz, DeviceMessageFrag.class).getView()));
        MainActivity main2 = launch(MainActivity.class, new Intent().putExtra("_data", data(notes().get(0))));
        assertEquals(data(notes().get(0)).title, text(next(main2, MessageDetailsAct.class), R.id.details_title));
        assertTrue(launch(MessageDetailsAct.class).isFinishing()); // started without a message, the details screen closes
    }
}
