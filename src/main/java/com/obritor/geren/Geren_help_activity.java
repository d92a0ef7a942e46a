/*
 * Help screen with two entries, both wired by @ViewInject to the same onClick, which opens the
 * matching help screen.
 */
package com.obritor.geren;

import android.os.Bundle;
import android.view.View;

import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseActivity;

/**
 * 帮助: APP使用帮助 和 设备使用帮助 两个入口.
 */
public class Geren_help_activity extends BaseActivity {

	@ViewInject(value = R.id.help_app, click = "onClick")
	View help_app;
	@ViewInject(value = R.id.help_sb, click = "onClick")
	View help_sb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_geren_help);
		super.onCreate(savedInstanceState);
		setTitle("帮助");
	}

	public void onClick(View v) {
		// Any view other than help_app opens the device help, so a new entry needs its own branch
		// here.
		start(v.getId() == R.id.help_app ? Geren_help_app_activity.class : Geren_help_sb_activity.class);
	}
}
