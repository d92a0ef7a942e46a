/*
 * Covers launch and login. The splash opens LoginActivity, or MainActivity once a login is saved.
 * Login checks its inputs before any request goes out.
 */
package com.obritor;

import com.obritor.base.Config;
import com.obritor.shengminghuan.R;
import com.obritor.support.uibase.SplashActivity;
import com.obritor.ui.MainActivity;
import com.obritor.ui.login.LoginActivity;

import org.junit.Test;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch and log in. */
public class StartTest extends AppTestBase {

    @Test
    public void launchOpensLoginThenLoginOpensMainWithTheDevice() {
        account("1");
        SplashActivity splash = launch(SplashActivity.class);
        // After login the main screen must report the account's device vins as the default device.
        LoginActivity login = signIn(next(splash, LoginActivity.class), mobile);
        MainActivity main = next(login, MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(mobile, Config.getLoginInfo().getUsername());
        assertEquals(vins, Config.getDefautDeviceInfo(main).vins_no);

        // with the login saved, the splash opens the main screen, whose onResume closes the splash
        SplashActivity again = launch(SplashActivity.class);
        MainActivity main2 = next(again, MainActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsAreRefused() {
        account("1");
        LoginActivity login = launch(LoginActivity.class);
        // Comparing the received request count before and after shows that empty mobile or
        // password fields are refused without any request.
        int before = StandIn.get().received.size();
        click(login, R.id.login);
        assertEquals("请输入手机号", toast());
        type(login, R.id.mobile, mobile);
        click(login, R.id.login);
        assertEquals("请输入密码", toast());
        assertEquals(before, StandIn.get().received.size());
        type(login, R.id.password, "wrong");
        click(login, R.id.login);
        waitToast("密码错误");
        // A refused login starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
