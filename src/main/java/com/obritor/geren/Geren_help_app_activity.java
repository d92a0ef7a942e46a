/*
 * Shows the app-usage help screen: it loads a fixed layout before the base class's onCreate runs,
 * then sets the screen title.
 */
package com.obritor.geren;

import android.os.Bundle;

import com.obritor.shengminghuan.R;
import com.obritor.support.uibase.BaseActivity;

public class Geren_help_app_activity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_geren_help_app);
		super.onCreate(savedInstanceState);
		setTitle("APP使用帮助");
	}
	
}
