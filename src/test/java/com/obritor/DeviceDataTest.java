/*
 * Robolectric tests that seed device readings through Device, log in, and check what the data
 * pages show: the heart-rate page's JavaScript calls, the track map's overlays, the device home
 * status, the step chart and the day's totals. The last test checks the polling rules DataSync
 * follows and the paging in MyDB.WalkDBDao. Each test first runs fresh(), which clears static
 * state that survives between tests and shortens the heart polling interval, and defaultIntervals
 * puts the interval back afterwards. The helpers read private state by reflection: TrackFragment's
 * timer, the map's overlay table and DataSync's listener table. runFor advances the main looper in
 * small steps with short real pauses, so replies from other threads can land between steps.
 */
package com.obritor;

import android.app.Activity;
import android.util.SparseArray;
import android.webkit.WebView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.db.chart.model.ChartSet;
import com.db.chart.view.BarChartView;
import com.obritor.base.DataSync;
import com.obritor.base.MyApplication;
import com.obritor.base.MyDB;
import com.obritor.bean.Instruction;
import com.obritor.bean.Walk;
import com.obritor.datapage.HeartRate;
import com.obritor.datapage.SheBeiFrag;
import com.obritor.datapage.TrackFragment;
import com.obritor.datapage.WorkRecordFrag;
import com.obritor.sheb.Sheb_shezhi2_activity;
import com.obritor.shengminghuan.R;
import com.obritor.ui.MainActivity;
import com.obritor.ui.SheBeiDataAct;
import com.obritor.ui.WangzhanAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.Device;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device readings fed to the stand-in reach the data pages; and the DataSync rules they rest on. */
public class DeviceDataTest extends AppTestBase {

    /** A new process (beyond AppTestBase's): no heart data or track timer left from an earlier test; polls every 3 s. */
    @Before
    public void freshProcess() throws Exception { fresh(); }

    /**
     * Static, so it can be called without a test instance. It must run before login, because the
     * values it resets are static and are read once the screens start.
     */
    static void fresh() throws Exception {
        // HEART is static and outlives any activity, so a reading loaded in an earlier test would
        // otherwise still be drawn.
        HeartRate.HEART = null;
        // The interval is kept as a string number of seconds; requestSetIntervalsResetThePolling
        // overrides it to "2" before logging in.
        Device.waitTime.addProperty("heart_request", "3");
        // The field is private and static, so it is reached by reflection and set with a null
        // target. Setting 0L needs its type to take a long, or set throws
        // IllegalArgumentException.
        Field t = TrackFragment.class.getDeclaredField("time");
        t.setAccessible(true);
        t.set(null, 0L);
    }

    /**
     * Restores the 20 s interval so tests that do not call fresh() see the default.
     */
    @After
    public void defaultIntervals() { Device.waitTime.addProperty("heart_request", "20"); }

    /**
     * Dates a reading on the current day, for example today("08:00:00") gives "<yyyy-MM-dd of
     * today> 08:00:00" in the default time zone.
     */
    static String today(String hms) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + hms; }

    /** Lets the clock run the given seconds, the network answering between steps. */
    static void runFor(int seconds) {
        // seconds * 4 steps of 250 ms add up to exactly the given seconds of looper time. For
        // example, runFor(6) is 24 steps, enough for one 5 s status poll to fire.
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // The 15 ms real pause lets threads answering HTTP calls post their results between
            // steps. An interruption is ignored because only the pause matters.
            try { Thread.sleep(15); } catch (InterruptedException ignored) { }
        }
        // Drains whatever the last response posted.
        idle();
    }

    /**
     * Rows DataSync stored in the Instruction table. The tests use type "14" for heart readings
     * and "6" for track points.
     */
    static List<Instruction> stored(String type, String vins) {
        return MyDB.createInstruction(MyApplication.getInstance()).queryList("type=? AND vins_no=?", new String[]{type, vins});
    }

    /**
     * Counts the requests whose path ends with pathEnd and whose uid parameter equals uid.
     */
    static int polls(String pathEnd, String uid) {
        int n = 0;
        // Iterates received under the StandIn instance's lock, because requests are added from
        // other threads while the app runs.
        synchronized (StandIn.get()) {
            for (StandIn.Req q : StandIn.get().received) if (q.path.endsWith(pathEnd) && uid.equals(q.p("uid"))) n++;
        }
        return n;
    }

    /**
     * The page receives its data through loadUrl("javascript:..."), so the last loaded URL is the
     * newest call. Returning "" instead of null lets the equals and startsWith checks in waitFor
     * lambdas run before anything loads.
     */
    static String js(Activity a) {
        String u = shadowOf((WebView) a.findViewById(R.id.web)).getLastLoadedUrl();
        return u == null ? "" : u;
    }

    /** The WebView has loaded its page (a real one calls its client back by itself). */
    static void pageLoaded(Activity a) {
        WebView web = a.findViewById(R.id.web);
        // Robolectric's WebView loads nothing, so the test calls the registered client's
        // onPageFinished itself with the last URL. The heart test does this before it expects any
        // setnum call.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        idle();
    }

    /** What is drawn on the map: its markers, circles and polylines. */
    static List<Object> overlays(MapView map) {
        // Walks private fields of the AMap SDK: the AMap's IAMap field, that object's
        // IGlOverlayLayer field, then the layer's first Map field, whose values are the drawn
        // overlays.
        Object layer = field(field(map.getMap(), com.autonavi.amap.mapcore.interfaces.IAMap.class), com.amap.api.maps.interfaces.IGlOverlayLayer.class);
        // Copies the values so later map changes do not alter the list being checked.
        return new ArrayList<>(((Map<?, ?>) field(layer, Map.class)).values());
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> drawn(MapView map, Class<T> c) {
        List<T> l = new ArrayList<>();
        for (Object o : overlays(map)) if (c.isInstance(o)) l.add((T) o);
        return l;
    }

    /**
     * Searches the class and its superclasses up to Object, skipping static fields. It returns the
     * first field whose declared type is the given type or a subtype. No match throws
     * AssertionError, so a changed SDK layout fails loudly rather than returning null.
     */
    static Object field(Object o, Class<?> type) {
        for (Class<?> k = o.getClass(); k != Object.class; k = k.getSuperclass())
            for (Field f : k.getDeclaredFields())
                if (!Modifier.isStatic(f.getModifiers()) && type.isAssignableFrom(f.getType()))
                    try { f.setAccessible(true); return f.get(o); } catch (IllegalAccessException e) { throw new AssertionError(e); }
        // The loop returns on the first match, so reaching here means no instance field had that
        // type.
        throw new AssertionError("no " + type);
    }

    /**
     * Both coordinates must be within 1e-4 degrees. For latitude that is about 11 m.
     */
    static boolean near(LatLng p, double lat, double lng) { return Math.abs(p.latitude - lat) < 1e-4 && Math.abs(p.longitude - lng) < 1e-4; }

    /** How many listeners of the class DataSync keeps for the code. */
    @SuppressWarnings("unchecked")
    static int listening(int code, Class<?> c) throws Exception {
        // lins is a static SparseArray keyed by data code (DEVICE_, WALK_ and others), each
        // holding a Set of listeners. The tests count by class to confirm a destroyed screen
        // unregistered itself.
        Field f = DataSync.class.getDeclaredField("lins");
        f.setAccessible(true);
        Set<Object> set = ((SparseArray<Set<Object>>) f.get(null)).get(code);
        int n = 0;
        // A code with no set yet counts as 0.
        if (set != null) for (Object o : set) if (c.isInstance(o)) n++;
        return n;
    }

    /** The 心率 page draws the stored readings, and its figure follows the device status polled every 5 s. */
    @Test
    public void heartRateTabDrawsFedReadingsAndFollowsTheDeviceState() {
        // A version-1 account with three readings. Their minimum 60, average 75 and maximum 90
        // become "last", "middle" and "hight" in setnum.
        account("1");
        Device.feedHeart(vins, 60, today("08:00:00"));
        Device.feedHeart(vins, 90, today("08:10:00"));
        Device.feedHeart(vins, 75, today("08:20:00"));
        MainActivity main = login();
        frag(main, HeartRate.class);
        assertEquals("  心率  ", text(main, R.id.titlebarTxt));
        assertEquals("file:///android_asset/home/heartRate.html", js(main));
        pageLoaded(main);
        // Four seconds cover at least one 3 s heart poll.
        runFor(4);
        waitFor(() -> stored("14", vins).size() == 3);
        // With no status fed yet, the figure shows the powered-off text rather than a number.
        waitFor(() -> js(main).equals("javascript:setnum({\"num\":\"已关机\",\"last\":\"60\",\"middle\":\"75\",\"hight\":\"90\"})"));
        assertEquals("14", StandIn.get().last("/App/DeviceManage/Instruction").p("type"));

        Device.feedStatus(vins, 1);
        // Status 1 makes the figure the newest reading, 75 at 08:20. Status 2 then shows the
        // not-worn text.
        runFor(6);
        waitFor(() -> js(main).startsWith("javascript:setnum({\"num\":75,"));
        Device.feedStatus(vins, 2);
        runFor(6);
        waitFor(() -> js(main).startsWith("javascript:setnum({\"num\":\"未佩戴\","));
        Device.feedHeart(vins, 100, today("08:30:00"));
        runFor(4);
        // Adding 100 gives an average of (60+90+75+100)/4 = 81.25, shown as "81", and a maximum of
        // 100, while the minimum stays 60.
        waitFor(() -> js(main).equals("javascript:setnum({\"num\":\"未佩戴\",\"last\":\"60\",\"middle\":\"81\",\"hight\":\"100\"})"));
    }

    /** The 定位 page shows the newest stored point and the device's fence; a failed address lookup leaves it working; 立即定位 reaches the device. */
    @Test
    public void trackTabShowsNewestPointAndFenceAndLocatesNow() {
        // Fence centre 30.5, 114.3 with radius 800. Of the three points, the test expects the one
        // at latitude 0.4 not to be stored, so the newest kept point is the 07:10 one.
        account("1");
        Device.get(vins).set("lat", "30.5").set("lng", "114.3").set("efence", "800");
        Device.feedTrack(vins, 30.51, 114.3, today("07:00:00"));
        Device.feedTrack(vins, 0.4, 114.3, today("07:30:00"));
        Device.feedTrack(vins, 30.52, 114.3, today("07:10:00"));
        MainActivity main = login();
        click(main, R.id.location);
        assertEquals("  定位  ", text(main, R.id.titlebarTxt));
        TrackFragment track = frag(main, TrackFragment.class);
        MapView map = main.findViewById(R.id.map);
        // Two of the three points end up stored as type "6".
        waitFor(() -> stored("6", vins).size() == 2);
        waitFor(() -> drawn(map, Marker.class).size() == 1);
        Marker m = drawn(map, Marker.class).get(0);
        assertTrue(near(m.getPosition(), 30.52, 114.3));
        assertEquals(today("07:10:00"), m.getTitle());
        Circle fence = drawn(map, Circle.class).get(0);
        assertTrue(near(fence.getCenter(), 30.5, 114.3));
        assertEquals(800, fence.getRadius(), 0);
        // The marker is 0.02 degrees of latitude north of the fence centre, about 0.02 × 111 km ≈
        // 2.2 km.
        assertEquals("距离: 2.2 km", text(main, R.id.boundInfo));
        runFor(2); // the reverse geocode can't reach its server here and calls back with an error

        // On a version-1 device, locating goes through the DeviceManage path. The button text
        // stays the same after the command is sent.
        click(main, R.id.getLoca);
        waitToast("定位指令已发送");
        assertEquals("立即定位", text(main, R.id.getLoca));
        StandIn.Req q = StandIn.get().last("/App/DeviceManage/Package/load_package_25");
        assertEquals(vins, q.p("vins_no"));
        // get(0) is the first command the server stored for the device, here the only one.
        assertEquals("load_package_25", Device.commands(vins).get(0).get("cmd").getAsString());
        assertTrue(track.isVisible());
    }

    /**
     * Opens the shop shell from the main screen and switches it to its layout3 tab.
     */
    static WangzhanAct deviceHome(MainActivity main) {
        main.performClick(3);
        WangzhanAct w = next(main, WangzhanAct.class);
        click(w, R.id.layout3);
        return w;
    }

    /** On a v2 device: the device home shows the polled status and opens the data pages; 立即定位 takes the v2 path;
     *  closed screens leave no listener behind. */
    @Test
    public void deviceHomeShowsStatusAndOpensTheDataPagesOfAV2Device() throws Exception {
        // Version 2: the device home, track page and locate command use the AppDeviceV2 paths
        // checked below.
        account("2");
        Device.feedStatus(vins, 1);
        Device.feedTrack(vins, 31.2, 121.4, today("06:00:00"));
        MainActivity main = login();
        runFor(6); // the main screen shows the status first
        main.performClick(3);
        // Kept as a controller so the test can destroy the shell later and check that its
        // fragments unregistered.
        ActivityController<WangzhanAct> shell = MemberTestBase.open(main, WangzhanAct.class);
        WangzhanAct w = shell.get();
        click(w, R.id.layout3);
        frag(w, SheBeiFrag.class);
        waitFor(() -> text(w, R.id.tv_status).equals("设备已佩戴"));
        // The lab_3 label reads "计步" on this version-2 device.
        assertEquals("计步", text(w, R.id.lab_3));
        Device.feedStatus(vins, 2);
        runFor(6);
        waitFor(() -> text(w, R.id.tv_status).equals("设备未佩戴"));

        click(w, R.id.item6);
        // On version 2 the settings tile starts Sheb_shezhi2_activity.
        assertEquals(Sheb_shezhi2_activity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        click(w, R.id.item2);
        ActivityController<SheBeiDataAct> page = MemberTestBase.open(w, SheBeiDataAct.class);
        SheBeiDataAct data = page.get();
        assertTrue(data.findViewById(R.id.record_work_lay).isShown());
        frag(data, TrackFragment.class);
        MapView map = data.findViewById(R.id.map);
        waitFor(() -> drawn(map, Marker.class).size() == 1);
        assertTrue(near(drawn(map, Marker.class).get(0).getPosition(), 31.2, 121.4));
        assertNotNull(StandIn.get().last("/App/AppDeviceV2/Instruction/get_guiji"));
        click(data, R.id.getLoca);
        waitToast("定位指令已发送");
        assertEquals(vins, StandIn.get().last("/App/AppDeviceV2/package/load_package_25").p("vins_no"));

        // The data page is destroyed before the shell. After both, DataSync must hold no
        // TrackFragment or SheBeiFrag listener.
        page.pause().stop().destroy();
        shell.pause().stop().destroy();
        assertEquals(0, listening(DataSync.DEVICE_, TrackFragment.class));
        assertEquals(0, listening(DataSync.DEVICE_STATUS, SheBeiFrag.class));
    }

    /** Steps (WALK_) per half hour in the bars, calories (WALK_CAL) in the day's totals; a reading sent twice counts once,
     *  one on a half-hour boundary in the later bar only; the closed page leaves no listener behind. */
    @Test
    public void stepRecordShowsStepsPerHalfHourAndTheDaysTotals() throws Exception {
        // Bars come from the step readings, but the totals come from the calorie readings. Bars
        // sum to 100+50+200+25 = 375, while the totals show 150+200 = 350 steps, 30.5+40.2 = 70.7
        // KCal and 0.8+1.3 = 2.1 KM.
        account("2");
        Device.feedSteps(vins, 100, 80, 0, today("08:05:00"));
        Device.feedSteps(vins, 50, 79, 0, today("08:20:00"));
        Device.feedSteps(vins, 100, 80, 0, today("08:05:00"));
        Device.feedSteps(vins, 200, 78, 0, today("09:40:00"));
        Device.feedSteps(vins, 25, 78, 0, today("08:30:00"));
        Device.feedCalories(vins, "0.8", "12", "30.5", 150, today("08:30:00"));
        Device.feedCalories(vins, "1.3", "15", "40.2", 200, today("10:00:00"));
        WangzhanAct w = deviceHome(login());
        click(w, R.id.item3);
        ActivityController<SheBeiDataAct> page = MemberTestBase.open(w, SheBeiDataAct.class);
        SheBeiDataAct data = page.get();
        frag(data, WorkRecordFrag.class);
        BarChartView chart = data.findViewById(R.id.barchartView);
        waitFor(() -> text(data, R.id.tv_calorie).equals("70.7 KCal"));
        // Waits for the single data set to include the 09:40 reading, which lands at index 9*2+1 =
        // 19.
        waitFor(() -> chart.getData().size() == 1 && chart.getData().get(0).getValue(19) == 200);
        ChartSet bars = chart.getData().get(0);
        // The chart has 49 bar entries.
        assertEquals(49, bars.size());
        // Index 16 (08:00 to 08:30) holds 100 + 50 = 150. The repeated 08:05 reading adds nothing.
        assertEquals(150, bars.getValue(16), 0);
        // The 08:30 reading goes to index 17 only, not to 16.
        assertEquals(25, bars.getValue(17), 0);
        assertEquals("350", text(data, R.id.tv_work_num));
        assertEquals("2.1 KM", text(data, R.id.tv_mileage));
        page.pause().stop().destroy();
        assertEquals(0, listening(DataSync.WALK_, WorkRecordFrag.class) + listening(DataSync.WALK_CAL, WorkRecordFrag.class));
    }

    /** request_set's intervals replace DataSync's 20 s default, so a reading fed later arrives within one interval. */
    @Test
    public void requestSetIntervalsResetThePolling() {
        account("1");
        // Must be set before login, because the interval is read when polling starts.
        Device.waitTime.addProperty("heart_request", "2");
        login();
        Device.feedHeart(vins, 70, today("09:00:00"));
        // Counted after login, so only polls made under the 2 s interval are compared.
        int before = polls("/App/DeviceManage/Instruction", user.id);
        runFor(3);
        waitFor(() -> stored("14", vins).size() == 1);
        runFor(10);
        // Ten seconds at 2 s gives about five polls. At the 20 s default, at most one would fall
        // in that window.
        waitFor(() -> polls("/App/DeviceManage/Instruction", user.id) - before >= 5);
    }

    /** The rules of DataSync's polls: the post_time cursor, track points at a zero coordinate dropped, one row per hash
     *  or add_time, no step polls for a v1 device; and MyDB.WalkDBDao's paging by row offset. */
    @Test
    public void pollsKeepTheCursorDropZeroPointsAndStoreEachReadingOnce() {
        // Two identical heart readings should leave one row. The track point's longitude is 0.2, a
        // point the test expects DataSync to drop.
        account("1");
        Device.feedHeart(vins, 66, today("10:00:00"));
        Device.feedHeart(vins, 66, today("10:00:00"));
        Device.feedTrack(vins, 30.1, 0.2, today("10:01:00"));
        MainActivity main = login();
        runFor(4);
        waitFor(() -> stored("14", vins).size() == 1);
        runFor(4);
        click(main, R.id.location);
        // Opening the location tab starts type "6" polls. The wait ends once the newest
        // Instruction poll is one of them.
        waitFor(() -> polls("/App/DeviceManage/Instruction", user.id) > 0 && "6".equals(StandIn.get().last("/App/DeviceManage/Instruction").p("type")));
        runFor(1);
        StandIn.Req heart = null;
        // Iterates a copy, because server threads can still add requests while the loop runs.
        for (StandIn.Req q : new ArrayList<>(StandIn.get().received))
            if (q.path.endsWith("/App/DeviceManage/Instruction") && "14".equals(q.p("type")) && user.id.equals(q.p("uid"))) heart = q;
        // A post_time above 0 shows the heart poll's cursor moved on after the first reading was
        // stored.
        assertTrue(Long.parseLong(heart.p("post_time")) > 0);
        assertEquals(0, stored("6", vins).size());
        assertEquals(1, stored("14", vins).size());
        // A version-1 account must make no heartbeat or walk polls.
        assertEquals(0, polls("get_device_heartbeat", user.id) + polls("get_device_walk", user.id));

        MyDB.WalkDBDao walks = MyDB.createWalk(main);
        walks.startWritableDatabase(false);
        // Rows are inserted out of order, and each power value is set to its hour so rows can be
        // told apart.
        for (String t : new String[]{"09:00:00", "11:00:00", "10:00:00"}) {
            Walk w = new Walk();
            w.setAdd_time(today(t));
            w.setPower(t.substring(0, 2));
            walks.insert(w);
        }
        assertEquals("11", walks.queryFirst("add_time desc").getPower());
        // In descending order the rows are 11, 10, 09. The last two arguments act as count and
        // offset, so count 1 at offset 1 is the "10" row.
        assertEquals("10", walks.query(null, null, "add_time desc", 1, 1).get(0).getPower());
        // Count 5 at offset 1 returns only the two rows left after skipping one.
        assertEquals(2, walks.query(null, null, "add_time desc", 5, 1).size());
        walks.closeDatabase();
    }
}
