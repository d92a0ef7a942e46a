package com.obritor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obritor.base.DataSync;
import com.obritor.shengminghuan.R;
import com.obritor.ui.MainActivity;
import com.obritor.ui.login.LoginActivity;
import com.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.Device;
import standin.StandIn;
import standin.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric against the stand-in server, as a user would: start, type, click, wait. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The start comes from the clock, so numbers differ between runs; each test takes the next
     * one.
     */
    static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));
    protected String mobile, vins;
    protected Users.User user;

    @Before
    public void startStandIn() throws Exception {
        // each test is a fresh app process: the app's static state of earlier tests goes
        com.obritor.datapage.HeartRate.device_state = 0;
        showTips(false); // first-time tips stay out of the way of the jobs; ShellTest's tip test turns them on
        // DataSync's static listeners are cleared, so listeners left by an earlier test get no
        // replies.
        java.lang.reflect.Field f = DataSync.class.getDeclaredField("lins");
        f.setAccessible(true);
        ((android.util.SparseArray<?>) f.get(null)).clear();
        StandIn.get().start();
        // Eleven digits: 4321 gives 13800004321, and vins V13800004321.
        mobile = String.format("138%08d", SEQ.incrementAndGet());
        vins = "V" + mobile;
    }

    @After
    public void stopSync() {
        // Cancels requests still under way and drops the instance held in _THIS after each test.
        if (DataSync._THIS != null) {
            DataSync._THIS.cancelAllRequest();
            DataSync._THIS = null;
        }
    }

    /** GuidePage.isShow: while true, showGuide starts no tip. */
    protected static void showTips(boolean on) throws Exception {
        java.lang.reflect.Field f = com.obritor.support.uibase.GuidePage.class.getDeclaredField("isShow");
        f.setAccessible(true);
        // isShow true keeps tips off, hence the negation.
        f.set(null, !on);
    }

    /** An account with one bound device of the given version on the stand-in. */
    protected Users.User account(String version) {
        // The password 123456 is the one signIn and AppStart type.
        user = Users.addUser(mobile, "123456");
        Device.addDevice(vins, version);
        Device.bind(user, vins);
        return user;
    }

    protected static void idle() {
        // Runs main-looper work due within the next 50 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets the main looper and the network run until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time; a condition that already holds returns at once without
        // idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            // The sleep gives network threads real time to answer between looper turns.
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
    }

    /** Lets requests still on their way land (a screen that loads twice), so their replies don't cross the next one's. */
    protected static void settle() {
        // Twenty rounds: 1 s of looper time and at least 0.5 s of sleep.
        for (int i = 0; i < 20; i++) {
            idle();
            try { Thread.sleep(25); } catch (InterruptedException ignored) { }
        }
    }

    protected static <T extends Activity> T launch(Class<T> c) {
        return launch(c, new Intent());
    }

    protected static <T extends Activity> T launch(Class<T> c, Intent intent) {
        // An intent taken from another activity keeps its extras; only the component is set here.
        intent.setClassName("com.obritor.shengminghuan", c.getName());
        // setup() brings the activity up to resumed and visible before it is returned.
        T a = Robolectric.buildActivity(c, intent).setup().get();
        idle();
        return a;
    }

    /** Waits for the intent `from` starts next; it must open `expected`. */
    protected static Intent intentFor(Activity from, Class<?> expected) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes what it returns, so the array keeps the one that was
        // taken.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Waits for the activity that `from` starts next and brings it up. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        return launch(expected, intentFor(from, expected));
    }

    /** The next start for a result of `from` (plain starts, code -1, are passed over and dropped). */
    protected static ShadowActivity.IntentForResult forResult(Activity from) {
        ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
        // Requests with code -1 are skipped; the plain-start queue is then emptied so a later
        // intentFor can't pick up the same start.
        waitFor(() -> (r[0] = shadowOf(from).getNextStartedActivityForResult()) != null && r[0].requestCode >= 0);
        while (shadowOf(from).getNextStartedActivity() != null) ;
        return r[0];
    }

    /** Signs in as `mobile` (password 123456) on the login screen. */
    protected static LoginActivity signIn(LoginActivity login, String mobile) {
        type(login, R.id.mobile, mobile);
        type(login, R.id.password, "123456");
        click(login, R.id.login);
        return login;
    }

    /** Logs in with the account through LoginActivity and brings up the MainActivity it opens. */
    protected MainActivity login() {
        // Needs account() first: the user for this.mobile with password 123456 must exist.
        return next(signIn(launch(LoginActivity.class), mobile), MainActivity.class);
    }

    protected static void click(Activity a, int id) {
        // Idles after the click, so work the click posted has run on return.
        a.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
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

    /** Clicks a view of the dialog shown last. */
    protected static void dialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T frag(FragmentActivity a, Class<T> c) {
        // Fragments are found by a tag equal to their class name; the assertion fails if none is
        // there.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(c.getName());
        assertNotNull(c.getSimpleName(), f);
        return (T) f;
    }

    protected static ListView list(View root, int id) {
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    protected static ListView list(Activity a, int id) {
        return list(a.getWindow().getDecorView(), id);
    }

    /** The list's adapter without its header. */
    protected static ListAdapter items(ListView l) {
        ListAdapter a = l.getAdapter();
        // With the header adapter unwrapped, position 0 is the first item, not the header.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The number of items, -1 while the list has no adapter. */
    protected static int rows(ListView l) {
        // -1 tells a list that has not loaded yet from an empty one, which gives 0.
        return l.getAdapter() == null ? -1 : items(l).getCount();
    }

    /** Item i (from 0) as the list's adapter builds it, its child clicks wired. */
    protected static View row(ListView l, int i) {
        // A fresh view is built on each call, so clicks on two children of one item need one kept
        // result.
        return items(l).getView(i, null, l);
    }
}
