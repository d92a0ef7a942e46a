/*
 * Counts launches in Config, then after one second opens MainActivity or LoginActivity depending
 * on whether the saved login is valid.
 */
package com.obritor.support.uibase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obritor.base.Config;
import com.obritor.shengminghuan.R;
import com.obritor.support.utils.AHandler;
import com.obritor.support.utils.Utils;
import com.obritor.ui.MainActivity;
import com.obritor.ui.login.LoginActivity;

/**
 * 启动页: 有保存的登录信息时进入主页,否则进入登录页. 主页显示后通过 close() 关闭启动页.
 */
public class SplashActivity extends Activity {

	static SplashActivity _THIS;

	public static void close() {
		if (_THIS != null)
			_THIS.finish();
		_THIS = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_splash);
		_THIS = this;
		// 启动次数, DataSync 在第一次运行时不提醒旧消息
		Config.putConfigInfo(this, "run_num", String.valueOf(Utils.valueOf(Config.getConfigInfo(this, "run_num", "0")) + 1));
		// Only update is overridden, so AHandler runs it directly on the main thread with no
		// worker step.
		AHandler.runTask(new AHandler.Task() {
			@Override
			public void update() {
				// Skips navigation if the screen was left during the delay.
				if (isFinishing())
					return;
				boolean login = Config.getLoginInfo().isValid();
				startActivity(new Intent(SplashActivity.this, login ? MainActivity.class : LoginActivity.class));
				// When logged in, the splash stays open until close() is called.
				if (!login)
					close();
			}
		}, 1000);
	}
}
