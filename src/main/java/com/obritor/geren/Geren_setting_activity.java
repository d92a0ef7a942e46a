/*
 * Settings screen that loads the current device settings record and copies its notification, sound
 * and vibration flags and its font size into the controls. It writes the record back through
 * Config after every change. All clicks go through the single onClick switch, keyed by view id.
 * The toggles edit the shared ren record directly, while font size, cache clearing and logout each
 * open a small undimmed dialog whose views carry the follow-up action. The update check is handed
 * to UiUtils.checkUpdate with a listener, and the version label is filled from the package
 * manager.
 */
package com.obritor.geren;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obritor.base.Config;
import com.obritor.base.MyApplication;
import com.obritor.base.MyDB;
import com.obritor.bean.PeidaiRen;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.AHandler;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.login.LoginActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class Geren_setting_activity extends BaseActivity implements
		OnClickListener {

	/**
	 * Each clickable view is bound to onClick by the annotation, so onClick must handle its id; zt
	 * and bbh are only displayed.
	 */
	@ViewInject(value = R.id.toggleButton1,click="onClick")ToggleButton toggleButton1;
	@ViewInject(value = R.id.toggleButton2,click="onClick")ToggleButton toggleButton2;
	@ViewInject(value = R.id.toggleButton3,click="onClick")ToggleButton toggleButton3;
	@ViewInject(value = R.id.set_rea_gx,click="onClick")RelativeLayout set_rea_gx;
	@ViewInject(value = R.id.set_rea_zt,click="onClick")RelativeLayout set_rea_zt;
	@ViewInject(value = R.id.set_rea_hc,click="onClick")RelativeLayout set_rea_hc;
	@ViewInject(value = R.id.exit,click="onClick")Button exit;
	@ViewInject(R.id.zt)TextView zt;
	@ViewInject(R.id.bbh)TextView bbh;

	/**
	 * Device settings record loaded in onCreate; every handler changes this one object and saves
	 * it whole, so a change made in one handler is seen by the others.
	 */
	PeidaiRen ren;

	/**
	 * Copies of ren's values taken in onCreate; later clicks change ren, not these.
	 */
	String font;
	String notice;
	String cuetone;
	String vibration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so it exists when the base class's onCreate
		// runs; the annotated views are used only after that call.
		setContentView(R.layout.ui_geren_setting);
		super.onCreate(savedInstanceState);
		ren = Config.getDefautDeviceInfo(this);
		font = ren.font;
		notice = ren.notice;
		cuetone = ren.cuetone;
		vibration = ren.vibration;
		font = ren.font;
		// Flags are strings: only "1" checks a toggle, so "0" or any other value leaves it
		// unchecked.
		if (notice.equals("1")) {
			toggleButton1.setChecked(true);
		} else {
			toggleButton1.setChecked(false);
		}
		if (cuetone.equals("1")) {
			toggleButton2.setChecked(true);
		} else {
			toggleButton2.setChecked(false);
		}
		if (vibration.equals("1")) {
			toggleButton3.setChecked(true);
		} else {
			toggleButton3.setChecked(false);
		}
		zt.setText(ren.font);
		// If the version lookup throws, the stack trace is printed and bbh keeps its layout text.
		try {
			bbh.setText("当前版本:"+getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setTitle("设置");
	}

	/**
	 * Reads the versionName of this app's own package; getPackageInfo throws NameNotFoundException
	 * for an unknown package, which onCreate catches.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.toggleButton1:
			// Switching notices off also forces sound and vibration off and unchecks their
			// toggles; switching notices back on leaves those two off until the user turns them
			// on.
			if (toggleButton1.isChecked()) {	
				ren.notice = "1";
			} else {
				ren.notice = "0";
				ren.cuetone = "0";
				ren.vibration = "0";
				toggleButton2.setChecked(false);
				toggleButton3.setChecked(false);
			}
			// Saves the whole record, not just the changed flag.
			Config.updateDeviceInfo(this,ren );
			break;
		case R.id.toggleButton2:
			if (toggleButton2.isChecked()) {
				ren.cuetone = "1";
			} else {
				ren.cuetone = "0";
			}
			Config.updateDeviceInfo(this,ren );
			break;
		case R.id.toggleButton3:
			if (toggleButton3.isChecked()) {
				ren.vibration = "1";
			} else {
				ren.vibration = "0";
			}
			Config.updateDeviceInfo(this,ren );
			break;
		case R.id.set_rea_zt:
			// The dialog is created bare, shown, and only then given its layout through its
			// window; findViewById on the window finds the buttons only after that setContentView.
			// A dimAmount of 0 keeps the screen behind it from darkening.
			final AlertDialog dlgx = new AlertDialog.Builder(this).create();
			Window windowx = dlgx.getWindow();
			WindowManager.LayoutParams lpx = windowx.getAttributes();
			lpx.dimAmount = 0f;
			windowx.setGravity(Gravity.CENTER);
			windowx.setAttributes(lpx);
			dlgx.show();
			dlgx.setCanceledOnTouchOutside(true);
			dlgx.setCancelable(true);
			windowx.setContentView(R.layout.dialog_ziti);
			TextView zhonghao=(TextView) windowx.findViewById(R.id.zhonghao);
			TextView dahao=(TextView) windowx.findViewById(R.id.dahao);
			zhonghao.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toast shows on every tap, but the record is saved and the text size
					// applied only when the choice differs from the current font. For example,
					// tapping 中 when the font is already 中 just closes the dialog.
					UiUtils.shortM("设置成功");
					if(!"中".equals(ren.font)){
						ren.font = "中";
						zt.setText("中");
						Config.updateDeviceInfo(Geren_setting_activity.this,ren );
						UiUtils.applyTextSize(-1);
					}
					dlgx.dismiss();
				}
			});
			dahao.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtils.shortM("设置成功");
					if(!"大".equals(ren.font)){
						ren.font = "大";
						zt.setText("大");
						Config.updateDeviceInfo(Geren_setting_activity.this,ren );
						UiUtils.applyTextSize(1);						
					}
					dlgx.dismiss();
				}
			});
			break;
		case R.id.set_rea_hc:
			// Same bare-dialog pattern; this dialog has no buttons and is cancelled by the task's
			// update step.
			final AlertDialog dlgh = new AlertDialog.Builder(this).create();
			Window windowh = dlgh.getWindow();
			WindowManager.LayoutParams lph = windowh.getAttributes();
			lph.dimAmount = 0f;
			windowh.setGravity(Gravity.CENTER);
			windowh.setAttributes(lph);
			dlgh.show();
			dlgh.setCanceledOnTouchOutside(true);
			dlgh.setCancelable(true);
			windowh.setContentView(R.layout.dialog_qingchu);
			AHandler.runTask(new AHandler.Task() {
				
				@Override
				public void task() {
					// Clears old records through MyDB, then sleeps one second, so this step never
					// finishes instantly; update then cancels the dialog and shows the
					// cache-cleared toast.
					MyDB.clearOld(that);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void update() {
					dlgh.cancel();
					UiUtils.shortM("缓存已清空");
				}
			});
			break;
		case R.id.set_rea_gx:
			UiUtils.checkUpdate(this,new UmengUpdateListener() {
				
				@Override
				public void onUpdateReturned(int status, UpdateResponse response) {
					// Only STATUS_NO gets a message here; other statuses are left to whatever
					// checkUpdate does.
					if (status == UmengUpdateAgent.STATUS_NO) {
						UiUtils.shortM("已是最新版本");
					}}
			});

			break;
		case R.id.exit:
			final AlertDialog dlgt = new AlertDialog.Builder(this).create();
			Window windowt = dlgt.getWindow();
			WindowManager.LayoutParams lpt = windowt.getAttributes();
			lpt.dimAmount = 0f;
			windowt.setGravity(Gravity.CENTER);
			windowt.setAttributes(lpt);
			dlgt.show();
			dlgt.setCanceledOnTouchOutside(true);
			dlgt.setCancelable(true);
			windowt.setContentView(R.layout.dialog_exit);
			TextView shi_tex=(TextView) windowt.findViewById(R.id.shi_tex);
			TextView fou_tex=(TextView) windowt.findViewById(R.id.fou_tex);
			// Confirm dismisses the dialog, drops the stored login info, closes every tracked
			// activity and then opens LoginActivity, which is started last so it is not among
			// those closed.
			shi_tex.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dlgt.dismiss();
					Config.putLoginInfo(null);
					MyApplication.getInstance().closeAllActivity();
					start(LoginActivity.class);
				}
			});
			// Cancel only closes the dialog.
			fou_tex.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dlgt.dismiss();
				}
			});

			break;
		}
	}

}
