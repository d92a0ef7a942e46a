package com.obritor;

import android.webkit.WebView;
import android.widget.Gallery;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.db.chart.model.ChartSet;
import com.db.chart.view.BarChartView;
import com.obritor.base.MyDB;
import com.obritor.datapage.TongJiTrackFrag;
import com.obritor.datapage.TongjiAct;
import com.obritor.datapage.TongjiHeart;
import com.obritor.datapage.TongjiWalk;
import com.obritor.shengminghuan.R;
import com.obritor.ui.MainActivity;
import com.obritor.ui.SheBeiDataAct;
import com.obritor.ui.WangzhanAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Set;

import standin.Device;

import static com.obritor.DeviceDataTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The history screen (TongjiAct, from the title bar's statistics icon) with heart rate, track and steps from the local database. */
public class HistoryTest extends AppTestBase {

    @Before
    public void freshProcess() throws Exception { fresh(); }

    @After
    public void defaultIntervals() { Device.waitTime.addProperty("heart_request", "20"); }

    /** The day of the calendar at the given time. */
    static String at(Calendar day, String hms) { return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " " + hms; }

    /** The first day of this month (DATE) or of this week (DAY_OF_WEEK, Sunday is 1), moved by the given days. */
    static Calendar first(int field, int days) {
        // Moves back to day 1 of the field, then by days. With DATE on the 17th, 1 - 17 + 0 = -16
        // gives the 1st, and days -1 gives last month's last day. On a Wednesday (DAY_OF_WEEK 4),
        // 1 - 4 = -3 gives the Sunday, and days -7 gives last week's Sunday. Only the date moves;
        // the time of day stays as now.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1 - c.get(field) + days);
        return c;
    }

    /**
     * The -1 default makes a missing "type" extra fail the check.
     */
    static TongjiAct history(android.app.Activity from, int type) {
        click(from, R.id.icon2Area);
        TongjiAct t = next(from, TongjiAct.class);
        assertEquals(type, t.getIntent().getIntExtra("type", -1));
        return t;
    }

    /** The month's heart rates: the page gets each day's figures and the month's mean; it asks for another month through "app". */
    @Test
    public void heartHistoryGivesThePageTheMonthsDays() {
        account("1");
        Device.feedHeart(vins, 60, today("08:00:00"));
        Device.feedHeart(vins, 80, today("09:00:00"));
        MainActivity main = login();
        runFor(4);
        // Both readings must be stored locally before the history opens, since the page is filled
        // from the database.
        waitFor(() -> stored("14", vins).size() == 2);
        TongjiAct t = history(main, 0);
        assertEquals("  历史心率  ", text(t, R.id.titlebarTxt));
        frag(t, TongjiHeart.class);
        pageLoaded(t);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so the page's month is one more.
        String month = "{\"year\":" + now.get(Calendar.YEAR) + ",\"month\":" + (now.get(Calendar.MONTH) + 1);
        // (60 + 80) / 2 = 70.
        assertEquals("javascript:setTime2view(" + month + ",\"ave\":70})", js(t));

        // The page's "app" JavaScript interface is the TongjiHeart fragment. Calling request_data
        // directly stands in for the page asking for another month.
        WebView web = t.findViewById(R.id.web);
        ((TongjiHeart) shadowOf(web).getJavascriptInterface("app")).request_data("2020", "2", 0);
        runFor(1);
        assertEquals("javascript:setTime2view({\"year\":2020,\"month\":2,\"ave\":0})", js(t)); // no readings: mean 0
    }

    /** The day's track: a marker per stored point, the line through them and the fence circle. */
    @Test
    public void trackHistoryDrawsTheDaysPointsAndLine() {
        account("1");
        // This position is the fence centre checked on the circle below.
        Device.get(vins).set("lat", "30.5").set("lng", "114.3");
        Device.feedTrack(vins, 30.51, 114.3, today("07:00:00"));
        Device.feedTrack(vins, 30.52, 114.3, today("07:10:00"));
        MainActivity main = login();
        click(main, R.id.location);
        waitFor(() -> stored("6", vins).size() == 2);
        TongjiAct t = history(main, 1);
        assertEquals("  历史轨迹  ", text(t, R.id.titlebarTxt));
        frag(t, TongJiTrackFrag.class);
        MapView map = t.findViewById(R.id.map);
        // The map is drawn only after the stored track is read, so the test waits for both
        // markers.
        waitFor(() -> drawn(map, Marker.class).size() == 2);
        assertEquals(2, drawn(map, Polyline.class).get(0).getPoints().size());
        assertTrue(near(drawn(map, Circle.class).get(0).getCenter(), 30.5, 114.3));
        // 0.02° of latitude at about 111 km a degree is 2.2 km. The two points lie 0.01° apart,
        // and the last lies 0.02° north of the fence centre.
        assertEquals("距离: 2.2 km", text(t, R.id.boundInfo));
    }

    /** A marker is drawn at the latitude. */
    static boolean shows(MapView map, double lat) {
        // Every fed point has longitude 114.3, so only the latitude tells them apart.
        for (Marker m : drawn(map, Marker.class)) if (near(m.getPosition(), lat, 114.3)) return true;
        return false;
    }

    /** Track by month and week: last month to its last day and last week from its Sunday; this month and week from 00:00:00 on their first day. */
    @Test
    public void trackHistoryMonthsAndWeeksHoldTheirWholeDays() {
        account("1");
        // Each point lies one to three seconds from a period boundary. A range that loses the
        // first or last seconds of a day drops that point, and its latitude names it.
        Device.feedTrack(vins, 30.1, 114.3, at(first(Calendar.DATE, -1), "23:59:58"));           // last month's last day
        Device.feedTrack(vins, 30.2, 114.3, at(first(Calendar.DATE, 0), "00:00:01"));            // this month's first day
        Device.feedTrack(vins, 30.3, 114.3, at(first(Calendar.DAY_OF_WEEK, -7), "00:00:03"));    // last week's Sunday
        Device.feedTrack(vins, 30.4, 114.3, at(first(Calendar.DAY_OF_WEEK, -1), "23:59:59"));    // last week's Saturday
        Device.feedTrack(vins, 30.5, 114.3, at(first(Calendar.DAY_OF_WEEK, 0), "00:00:02"));     // this week's Sunday
        MainActivity main = login();
        click(main, R.id.location);
        waitFor(() -> stored("6", vins).size() == 5);
        TongjiAct t = history(main, 1);
        MapView map = t.findViewById(R.id.map);
        Gallery dates = t.findViewById(R.id.date_list);
        click(t, R.id.layout1); // 本月
        waitFor(() -> shows(map, 30.2));
        assertFalse(shows(map, 30.1));
        dates.setSelection(0); // 上月
        waitFor(() -> shows(map, 30.1));
        assertFalse(shows(map, 30.2));
        click(t, R.id.layout3); // 本周
        waitFor(() -> shows(map, 30.5));
        assertFalse(shows(map, 30.4));
        dates.setSelection(0); // 上周
        // Last week must hold both its Sunday start and its Saturday at 23:59:59.
        waitFor(() -> shows(map, 30.3) && shows(map, 30.4));
        assertFalse(shows(map, 30.5));
    }

    /** Bar i of the step chart. */
    static float bar(TongjiAct t, int i) {
        BarChartView chart = t.findViewById(R.id.barchartView);
        // Gives -1 until the chart has exactly one data set, so waitFor keeps polling instead of
        // failing on an empty chart.
        return chart.getData().size() == 1 ? chart.getData().get(0).getValue(i) : -1;
    }

    /** Resources opened and not closed yet, as Robolectric's CloseGuard counts them; an open database holds some. */
    static int unclosed() {
        // Reads a private static field of Robolectric by reflection; this throws if the field is
        // renamed.
        return ReflectionHelpers.<Set<?>>getStaticField(ShadowCloseGuard.class, "openCloseGuards").size();
    }

    /** Steps and a walking summary at each time, then the step history of the device home's 计步 page. */
    TongjiAct stepHistory(int[] steps, String... times) {
        account("2");
        for (int i = 0; i < steps.length; i++) {
            Device.feedSteps(vins, steps[i], 80, 0, times[i]);
            Device.feedCalories(vins, "1.0", "10", "20.0", steps[i], times[i]);
        }
        WangzhanAct w = deviceHome(login());
        click(w, R.id.item3);
        SheBeiDataAct data = next(w, SheBeiDataAct.class);
        MyDB.WalkDBDao walks = MyDB.createWalk(data);
        MyDB.WalkCalDBDao cals = MyDB.createWalkCal(data);
        // queryCount(null, null) counts all rows. Both tables must hold one row per fed time
        // before the history reads them.
        waitFor(() -> walks.queryCount(null, null) == steps.length && cals.queryCount(null, null) == steps.length);
        TongjiAct t = history(data, 2);
        frag(t, TongjiWalk.class);
        return t;
    }

    /** The month tab: last month runs to the end of its last day, whatever its length, and this month from 00:00:00 on its 1st;
     *  no selection leaves a database open. */
    @Test
    public void stepHistoryMonthsHoldTheirWholeDays() {
        TongjiAct t = stepHistory(new int[]{40, 70}, at(first(Calendar.DATE, -1), "23:59:58"), at(first(Calendar.DATE, 0), "00:00:01"));
        // Taken after the step page opened its databases, so only what the tab selections leave
        // open changes the count.
        int open = unclosed();
        click(t, R.id.layout1); // 本月
        // Each month holds one reading, so the daily mean shows that reading.
        waitFor(() -> bar(t, 0) == 70 && bar(t, 7) == 0);
        assertEquals("日均步数 70", text(t, R.id.tv_2));
        ((Gallery) t.findViewById(R.id.date_list)).setSelection(0); // 上月
        // Last month's last day lands in bar 7.
        waitFor(() -> bar(t, 0) == 0 && bar(t, 7) == 40);
        assertEquals("日均步数 40", text(t, R.id.tv_2));
        assertEquals(open, unclosed()); // each selection closes the databases it reads
    }

    /** The week tab: a week runs from 00:00:00 on its Sunday to the end of its Saturday. */
    @Test
    public void stepHistoryWeeksRunFromSundayToSaturday() {
        // 40 falls on last Saturday, 70 on the Saturday before it (which neither week may count),
        // and 5 on this Sunday just after midnight.
        TongjiAct t = stepHistory(new int[]{40, 70, 5}, at(first(Calendar.DAY_OF_WEEK, -1), "23:59:59"),
                at(first(Calendar.DAY_OF_WEEK, -8), "23:59:59"), at(first(Calendar.DAY_OF_WEEK, 0), "00:00:01"));
        click(t, R.id.layout3); // 本周
        waitFor(() -> bar(t, 0) == 5 && bar(t, 7) == 0);
        assertEquals("日均步数 5", text(t, R.id.tv_2));
        ((Gallery) t.findViewById(R.id.date_list)).setSelection(0); // 上周
        // The 70 from two weeks back stays out, so the mean is 40.
        waitFor(() -> bar(t, 0) == 0 && bar(t, 7) == 40);
        assertEquals("日均步数 40", text(t, R.id.tv_2));
    }

    /** The day's steps in eight 3-hour bars (a reading on a boundary in the later one) with the day's totals; the week tab shows daily means. */
    @Test
    public void stepHistoryShowsTheDayAndTheWeek() {
        account("2");
        Device.feedSteps(vins, 30, 81, 0, today("01:00:00"));
        Device.feedSteps(vins, 100, 80, 0, today("08:05:00"));
        Device.feedSteps(vins, 200, 78, 0, today("09:40:00"));
        // Fed out of time order. 09:00 is a 3-hour boundary and goes with 09:40 into bar 3: 200 +
        // 7 = 207.
        Device.feedSteps(vins, 7, 78, 0, today("09:00:00"));
        Device.feedSteps(vins, 60, 77, 0, today("22:45:00"));
        // The day's totals come from these records, not from the step readings (which sum to 397):
        // 150 + 201 = 351 steps and 0.8 + 1.3 = 2.1 km.
        Device.feedCalories(vins, "0.8", "12", "30.5", 150, today("00:00:01"));
        Device.feedCalories(vins, "1.3", "15", "40.2", 201, today("00:00:02"));
        WangzhanAct w = deviceHome(login());
        click(w, R.id.item3);
        SheBeiDataAct data = next(w, SheBeiDataAct.class);
        waitFor(() -> text(data, R.id.tv_work_num).equals("351"));
        TongjiAct t = history(data, 2);
        assertEquals("  计步数据  ", text(t, R.id.titlebarTxt));
        frag(t, TongjiWalk.class);
        BarChartView chart = t.findViewById(R.id.barchartView);
        // The chart fills only after a database read, hence the wait.
        waitFor(() -> chart.getData().size() == 1);
        ChartSet bars = chart.getData().get(0);
        assertEquals(8, bars.size());
        assertEquals(30, bars.getValue(0), 0);
        assertEquals(100, bars.getValue(2), 0);
        assertEquals(207, bars.getValue(3), 0);
        assertEquals(60, bars.getValue(7), 0); // the last slot reaches the end of the day
        assertEquals("全天步数 351", text(t, R.id.tv_2));
        assertEquals("全天里程 2.1km", text(t, R.id.tv_1));
        click(t, R.id.layout3);
        // 175.5 is 351 halved.
        waitFor(() -> text(t, R.id.tv_2).equals("日均步数 175.5"));
    }
}
