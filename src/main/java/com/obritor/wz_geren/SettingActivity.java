/*
 * Settings screen: it shows and edits the bound device's font size and notification flag, and
 * offers feedback, help, about, cache clearing, an update check, the app version and logout. Font
 * and notification changes are made on the shared `ren` object loaded in onCreate. Each change is
 * then written back whole through Config.updateDeviceInfo. Clicks reach their handlers through the
 * `click` names in the @ViewInject annotations: onClick for the font row, update row and toggle,
 * and a named method for every other row. Logging out clears the stored login info, then calls
 * chechStatus to hide the logout row.
 */
package com.obritor.wz_geren;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obritor.base.Config;
import com.obritor.base.MyDB;
import com.obritor.bean.PeidaiRen;
import com.obritor.geren.Geren_help_activity;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.AHandler;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.login.LoginActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Every field annotated with click="onClick" sends its taps to the onClick switch at the end
	 * of the class.
	 */
	@ViewInject(click="onClick",value=R.id.set_rea_zt)
	RelativeLayout set_rea_zt;
	@ViewInject(R.id.zt)
	TextView zt;
	@ViewInject(click="onClick",value=R.id.set_rea_gx)
	RelativeLayout set_rea_gx;
	@ViewInject(R.id.bbh)
	TextView bbh;
	@ViewInject(click="onClick",value=R.id.toggleButton1)
	ToggleButton toggleButton1;
	/**
	 * Device info read once in onCreate. The font dialog and the notification toggle change its
	 * fields in place and save the whole object.
	 */
	PeidaiRen ren;
	/**
	 * Values copied from ren at startup. Later edits go to ren's fields, not to these.
	 */
	String font,notice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_wz_geren_setting);
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_setting);
		ren=Config.getDefautDeviceInfo(SettingActivity.this);
		font=ren.font;
		notice=ren.notice;
		zt.setText(ren.font);
		// Only the string "1" turns the toggle on. Any other value leaves it off, matching the
		// "1"/"0" values written in onClick.
		if(notice.equals("1")){
			toggleButton1.setChecked(true);
		}else{
			toggleButton1.setChecked(false);
		}
		// If the version lookup fails, the error is only logged and the label keeps its layout
		// text.
		try {
			bbh.setText("当前版本:"+getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		chechStatus();
	}
	
	/**
	 * Hides the logout row when the stored user_key is empty. It only ever hides the row. It runs
	 * at creation and again right after logout.
	 */
	void chechStatus(){
		boolean empty=EmptyDeal.isEmpty(Config.getLoginInfo().getUser_key());
		if(empty){
			exit.setVisibility(View.GONE);
		}
	}

	@ViewInject(value=R.id.exit,click="exit")
	private View exit;
	
	@ViewInject(value=R.id.set1,click="yijian")
	private View set1;
	/**
	 * Feedback needs a user. With a null username it opens the login screen with isReLogin set;
	 * otherwise it starts the feedback screen.
	 */
	public void yijian(View v){
		if(Config.getLoginInfo().getUsername()==null){
			Intent intent=new Intent(SettingActivity.this,LoginActivity.class);
			intent.putExtra("isReLogin", true);
			startActivity(intent);
		}else{
			start(WZ_geren_yijianfk_Activity.class);
		}
	}
	
	@ViewInject(value=R.id.set3,click="helpApp")
	private View set3;
	public void helpApp(View v){
		start(Geren_help_activity.class);
	}
	
	@ViewInject(value=R.id.set2,click="clearCache")
	private View set2;
	public void clearCache(View v){
		 // Same dialog setup as exit() and the font dialog: no background dimming, centred, and
		 // cancellable by back or an outside tap.
		 final AlertDialog dialog = new AlertDialog.Builder(this).create();
	        Window window = dialog.getWindow();
	        WindowManager.LayoutParams lp = window.getAttributes();
	        lp.dimAmount = 0.0f;
	        window.setGravity(Gravity.CENTER);
	        window.setAttributes(lp);
	        dialog.show();
	        dialog.setCanceledOnTouchOutside(true);
	        dialog.setCancelable(true);
	        // The custom layout is set after show(), once the dialog's window has been built.
	        window.setContentView(R.layout.dialog_qingchu);
	        // task() clears old data through MyDB and then sleeps 1000 ms, so the dialog stays up
	        // at least a second even if clearing is instant. update() then closes the dialog and
	        // shows a toast.
	        AHandler.runTask(new AHandler.Task() {
				
				@Override
				public void update() {
					dialog.cancel();
					UiUtils.shortM("缓存已清空");
				}
				
				@Override
				public void task() {
					MyDB.clearOld(that);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}
			});
	}
	
	@ViewInject(value=R.id.set4,click="aboutApp")
	private View set4;
	public void aboutApp(View v){
		start(WZ_geren_about_activity.class);
	}
	
	/**
	 * Logout confirmation. shi_tex confirms and fou_tex only closes the dialog.
	 */
	public void exit(View v){
		 final AlertDialog dialog = new AlertDialog.Builder(this).create();
	        Window window = dialog.getWindow();
	        WindowManager.LayoutParams lp = window.getAttributes();
	        lp.dimAmount = 0.0f;
	        window.setGravity(Gravity.CENTER);
	        window.setAttributes(lp);
	        dialog.show();
	        dialog.setCanceledOnTouchOutside(true);
	        dialog.setCancelable(true);
	        window.setContentView(R.layout.dialog_exit);	 
	        TextView shi_tex = (TextView) window.findViewById(R.id.shi_tex);
	        TextView fou_tex = (TextView) window.findViewById(R.id.fou_tex);
	        shi_tex.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Login info is cleared before chechStatus runs, so chechStatus sees the
					// logged-out state and hides the logout row.
					Config.putLoginInfo(null);
					chechStatus();
					UiUtils.shortM("已退出登录");
				}
			});
	        fou_tex.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	}
	

	
	/**
	 * 获取版本号
	 */
	private String getVersionName() throws Exception {
		// Reads versionName for this app's own package with no extra flags. A missing package
		// throws, and onCreate catches it.
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_rea_zt:
			// Font size is a device setting, so without a bound device only a toast is shown and
			// no dialog opens.
			if(!Config.getLoginInfo().hasDevice()){
				UiUtils.shortM("未绑定设备,设置无效");
				return;
			}
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
	        Window window = dialog.getWindow();
	        WindowManager.LayoutParams lp = window.getAttributes();
	        lp.dimAmount = 0.0f;
	        window.setGravity(Gravity.CENTER);
	        window.setAttributes(lp);
	        dialog.show();
	        dialog.setCanceledOnTouchOutside(true);
	        dialog.setCancelable(true);
	        window.setContentView(R.layout.dialog_ziti);	 
	        TextView zhonghao = (TextView) window.findViewById(R.id.zhonghao);
	        TextView dahao = (TextView) window.findViewById(R.id.dahao);
	        zhonghao.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UiUtils.shortM("设置成功");
					// The success toast shows on every tap, but saving and resizing happen only on
					// a real change. Example: font "大", tap 中, and ren.font becomes "中", is saved,
					// and applyTextSize(-1) runs. A second tap on 中 only shows the toast.
					if(!"中".equals(ren.font)){
						ren.font="中";
						zt.setText("中");
						Config.updateDeviceInfo(SettingActivity.this, ren);
						UiUtils.applyTextSize(-1);
					}
					dialog.dismiss();
				}
			});
	        dahao.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UiUtils.shortM("设置成功");
					// Mirror of the medium branch, using "大" and applyTextSize(1).
					if(!"大".equals(ren.font)){
						ren.font="大";						
						zt.setText("大");
						Config.updateDeviceInfo(SettingActivity.this, ren);
						UiUtils.applyTextSize(1);
					}
					dialog.dismiss();
				}
			});
			
			break;
		case R.id.set_rea_gx:
			UiUtils.checkUpdate(this,new UmengUpdateListener() {
				
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					// Only STATUS_NO (up to date) gives feedback here. Other update results are left to
					// the update library's own handling.
					if(updateStatus==UmengUpdateAgent.STATUS_NO){
						UiUtils.shortM("已是最新版本");
					}
				}
			});
			break;
		case R.id.toggleButton1:
			// Without a bound device, the tap is undone and nothing is saved.
			if(!Config.getLoginInfo().hasDevice()){
				UiUtils.shortM("未绑定设备,设置无效");
				// The button has already changed state by the time onClick runs, so inverting
				// isChecked() puts back the earlier state.
				toggleButton1.setChecked(!toggleButton1.isChecked());
				return;
			}
			// Writes "1" for on and "0" for off, the same encoding onCreate reads back.
			if(toggleButton1.isChecked()){
				ren.notice="1";				
				Config.updateDeviceInfo(SettingActivity.this, ren);	
			}else{
				ren.notice="0";				
				Config.updateDeviceInfo(SettingActivity.this, ren);	
			}
			break;
		}
	}
}
