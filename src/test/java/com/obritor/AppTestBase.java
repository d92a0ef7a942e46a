package com.obritor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obritor.base.DataSync;
import com.obritor.support.utils.AHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.Device;
import standin.StandIn;
import standin.Users;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric against the stand-in server, as a user would: start, type, click, wait. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));
    protected String mobile, vins;
    protected Users.User user;

    @Before
    public void startStandIn() throws Exception {
        // each test is a fresh app process: the app's static state of earlier tests goes
        com.obritor.datapage.HeartRate.device_state = 0;
        showTips(false); // first-time tips stay out of the way of the jobs; ShellTest's tip test turns them on
        java.lang.reflect.Field f = DataSync.class.getDeclaredField("lins");
        f.setAccessible(true);
        ((android.util.SparseArray<?>) f.get(null)).clear();
        StandIn.get().start();
        mobile = String.format("138%08d", SEQ.incrementAndGet());
        vins = "V" + mobile;
    }

    @After
    public void stopSync() {
        if (DataSync._THIS != null) {
            DataSync._THIS.cancelAllRequest();
            DataSync._THIS = null;
        }
    }

    /** GuidePage.isShow: while true, showGuide starts no tip. */
    protected static void showTips(boolean on) throws Exception {
        java.lang.reflect.Field f = com.obritor.support.uibase.GuidePage.class.getDeclaredField("isShow");
        f.setAccessible(true);
        f.set(null, !on);
    }

    /** An account with one bound device of the given version on the stand-in. */
    protected Users.User account(String version) {
        user = Users.addUser(mobile, "123456");
        Device.addDevice(vins, version);
        Device.bind(user, vins);
        return user;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets the main looper and the network run until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
    }

    /** Lets requests still on their way land (a screen that loads twice), so their replies don't cross the next one's. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            idle();
            try { Thread.sleep(25); } catch (InterruptedException ignored) { }
        }
    }

    protected static <T extends Activity> T launch(Class<T> c) {
        return launch(c, new Intent());
    }

    protected static <T extends Activity> T launch(Class<T> c, Intent intent) {
        intent.setClassName("com.obritor.shengminghuan", c.getName());
        T a = Robolectric.buildActivity(c, intent).setup().get();
        idle();
        return a;
    }

    /** Waits for the activity that `from` starts next and brings it up. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(expected.getName()));
        return launch(expected, started[0]);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View v) {
        return v != null && v.isShown();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
