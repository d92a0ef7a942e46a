/*
 * Checks that phone and password are filled in, shows a loading dialog and sends the login through
 * ApiInterface.LOGINS; the reply comes back in nofityUpdate under request code 1. A failed status
 * closes the dialog and toasts the server's message. A success stores the LoginInfo in Config,
 * then enters at once if no device is bound, or waits for DataSync.getDevice to answer before
 * entering. enter opens MainActivity only on a first login and finishes this screen in both cases.
 */
package com.obritor.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.DataSync;
import com.obritor.bean.LoginInfo;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.MainActivity;

/**
 * 登录. 登录成功后同步设备信息(DataSync.getDevice, 结束时关闭本页的加载框), 再进入主页;
 * 以 isReLogin 打开时只关闭本页.
 */
@ViewInject(R.layout.ui_login)
public class LoginActivity extends BaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance, so
	 * destroying an older login screen leaves a newer one's reference in place.
	 */
	public static Activity _LOGIN;

	@ViewInject(R.id.mobile)
	EditText mobile;
	@ViewInject(R.id.password)
	EditText password;
	@ViewInject(value = R.id.login, click = "onClick")
	View login;
	@ViewInject(value = R.id.register, click = "onClick")
	View register;
	@ViewInject(value = R.id.found_pwd, click = "onClick")
	View found_pwd;

	boolean isReLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_LOGIN = this;
		isReLogin = getIntent().getBooleanExtra("isReLogin", false);
		setTitle("登录");
		findViewById(R.id.back_area).setVisibility(isReLogin ? View.VISIBLE : View.INVISIBLE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			if (EmptyDeal.isEmpy(mobile)) {
				UiUtils.shortM("请输入手机号");
				return;
			}
			if (EmptyDeal.isEmpy(password)) {
				UiUtils.shortM("请输入密码");
				return;
			}
			UiUtils.showLoad(this, "正在登录...");
			ApiInterface.LOGINS.login(this, mobile, password);
			break;
		case R.id.register:
			startActivity(new Intent(that, FonudPwdActivity.class).putExtra("Bj", "注册"));
			break;
		case R.id.found_pwd:
			startActivity(new Intent(that, FonudPwdActivity.class).putExtra("Bj", "找回密码"));
			break;
		}
	}

	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		super.nofityUpdate(requestCode, bean);
		// Replies under other request codes are left to the base class handling above.
		if (requestCode != 1)
			return;
		if (bean.status != 1) {
			UiUtils.cancelLoad(this);
			UiUtils.shortM(bean.msg);
			return;
		}
		LoginInfo info = bean.Data();
		Config.putLoginInfo(info);
		// With no device bound there is nothing to sync, so the dialog is closed here and the
		// screen enters at once.
		if (!info.hasDevice()) {
			UiUtils.cancelLoad(this);
			enter();
			return;
		}
		// 同步设备信息, 结果到达后(已保存)进入主页
		DataSync.getInstance(getApplicationContext()).getDevice(info.getVins_no(), null, new DataSync.NotifyListener() {
			@Override
			public void receiveData(int requestCode, Object data) {
				// The listener removes itself under the code it was called with before entering.
				DataSync.unregistUpdate(this, requestCode);
				enter();
			}
		});
	}

	void enter() {
		// A re-login only closes this screen and returns to the one beneath it.
		if (!isReLogin)
			start(MainActivity.class);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (_LOGIN == this)
			_LOGIN = null;
		super.onDestroy();
	}
}
