/*
 * Tests the three flows that FonudPwdActivity serves: registration, finding the login password,
 * and setting the trade password from the wallet screen. Which flow appears depends on how the
 * screen is opened: the register or found_pwd buttons, the Bj extra, or the wjmima button. Every
 * flow asks for a code through codeAndPassword. The tests show that a wrong code is refused on
 * submit and that the account is unchanged afterwards.
 */
package com.obritor;

import android.content.Intent;

import com.obritor.base.Config;
import com.obritor.shengminghuan.R;
import com.obritor.ui.MainActivity;
import com.obritor.ui.login.FonudPwdActivity;
import com.obritor.ui.login.LoginActivity;
import com.obritor.wz_geren.WZ_geren_qianbao_yuetx_Activity;

import org.junit.Test;

import standin.StandIn;
import standin.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Register, find the login password, set the trade password: all through FonudPwdActivity. */
public class SignInTest extends AppTestBase {

    /** Asks for a code on the open FonudPwdActivity and types it with the new password twice. */
    void codeAndPassword(FonudPwdActivity f, String password) {
        click(f, R.id.get_code);
        // The toast wait comes before Users.codeFor, so the code is read only after the send has
        // been confirmed.
        waitToast("验证码已发送");
        type(f, R.id.code, Users.codeFor(mobile));
        type(f, R.id.password, password);
        type(f, R.id.password2, password);
    }

    @Test
    public void registerWithTheSentCodeThenLogIn() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.register);
        FonudPwdActivity reg = next(login, FonudPwdActivity.class);
        assertEquals("注册", text(reg, R.id.titlebarTxt));
        type(reg, R.id.mobile, mobile);
        click(reg, R.id.submit);
        // Submitting before any code was asked for is refused with 请先获取验证码, even with a mobile
        // typed.
        assertEquals("请先获取验证码", toast());
        codeAndPassword(reg, "654321");
        // Prefixing x makes the code wrong whatever it is, so registration must fail and leave no
        // account for mobile.
        type(reg, R.id.code, "x" + Users.codeFor(mobile));
        click(reg, R.id.submit);
        waitToast("验证码错误");
        assertNull(Users.byMobile(mobile));
        // a new code may be asked for after a refused one
        click(reg, R.id.get_code);
        waitToast("验证码已发送");
        assertFalse(reg.isFinishing());
        type(reg, R.id.code, Users.codeFor(mobile));
        click(reg, R.id.submit);
        // With the freshly sent code, the screen finishes and 654321 becomes the stored password
        // for mobile.
        waitFor(reg::isFinishing);
        assertEquals("注册成功", toast());
        assertEquals("654321", Users.byMobile(mobile).password);
        // a second registration of that mobile is refused when the code is asked for
        FonudPwdActivity again = launch(FonudPwdActivity.class, new Intent().putExtra("Bj", "注册"));
        type(again, R.id.mobile, mobile);
        click(again, R.id.get_code);
        waitToast("该手机号已注册");

        // The login screen stayed open beneath registration, so the same instance is used to log
        // in.
        type(login, R.id.mobile, mobile);
        type(login, R.id.password, "654321");
        click(login, R.id.login);
        next(login, MainActivity.class);
        assertEquals(mobile, Config.getLoginInfo().getUsername());
    }

    @Test
    public void findTheLoginPasswordThenLogInWithIt() {
        account("1");
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.found_pwd);
        FonudPwdActivity found = next(login, FonudPwdActivity.class);
        type(found, R.id.mobile, mobile);
        codeAndPassword(found, "777777");
        // Changing password2 after codeAndPassword makes the two entries differ, which submit
        // refuses with 两次输入的密码不一致.
        type(found, R.id.password2, "777778");
        click(found, R.id.submit);
        assertEquals("两次输入的密码不一致", toast());
        type(found, R.id.password2, "777777");
        click(found, R.id.submit);
        waitFor(found::isFinishing);
        // Finding the password sends mobile to /AppDevice/Back and the new password as comfirm to
        // /Back/set_password, which must go over HTTPS.
        assertEquals(mobile, StandIn.get().last("/AppDevice/Back").p("mobile"));
        assertEquals("777777", StandIn.get().last("/Back/set_password").p("comfirm"));
        assertTrue(StandIn.get().last("/Back/set_password").https);
        assertEquals("777777", user.password);

        // The password signIn types is no longer the account's, so 密码错误 comes back.
        signIn(login, mobile);
        waitToast("密码错误");
        type(login, R.id.password, "777777");
        click(login, R.id.login);
        next(login, MainActivity.class);
        assertTrue(StandIn.get().last("/AppCommon/Login").https);
    }

    @Test
    public void setTheTradePasswordFromTheWithdrawScreen() {
        account("1");
        // The account starts with trade password 111111 already set, so the flow replaces an
        // existing one.
        user.is_set = "1";
        user.dealPassword = "111111";
        login();
        WZ_geren_qianbao_yuetx_Activity wallet = launch(WZ_geren_qianbao_yuetx_Activity.class, new Intent().putExtra("Type", "0"));
        // Waiting for the balance request ensures the wallet screen has loaded before wjmima is
        // tapped.
        waitFor(() -> StandIn.get().last("api_user_get_balance") != null);
        click(wallet, R.id.wjmima);
        FonudPwdActivity f = next(wallet, FonudPwdActivity.class);
        assertEquals("设置交易密码", text(f, R.id.titlebarTxt));
        assertEquals(mobile, text(f, R.id.mobile));
        // The mobile comes filled from the login and cannot be edited.
        assertFalse(f.findViewById(R.id.mobile).isEnabled());
        codeAndPassword(f, "222222");
        // the code typed is checked before the trade password is set
        type(f, R.id.code, "000000".equals(Users.codeFor(mobile)) ? "000001" : "000000");
        click(f, R.id.submit);
        waitToast("验证码错误");
        assertEquals("111111", user.dealPassword);
        type(f, R.id.code, Users.codeFor(mobile));
        click(f, R.id.submit);
        waitFor(f::isFinishing);
        assertEquals("222222", user.dealPassword);
        assertEquals(mobile, StandIn.get().last("api_user_set_dealpassword").p("username"));
        // The request names the user by username, and the saved login info afterwards reports
        // isSet.
        assertTrue(Config.getLoginInfo().isSet());
    }
}
