/*
 * Shows the About screen with the version name read from the package manager, leaving the field
 * blank if that lookup throws.
 */
package com.obritor.wz_geren;

import android.os.Bundle;
import android.widget.TextView;

import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseActivity;

/**
 * 关于: 应用名称和版本.
 */
public class WZ_geren_about_activity extends BaseActivity {

	@ViewInject(R.id.version)
	TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set here, before super.onCreate, instead of through a class annotation.
		setContentView(R.layout.ui_wz_geren_about);
		super.onCreate(savedInstanceState);
		setTitle("关于");
		try {
			version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			version.setText("");
		}
	}
}
