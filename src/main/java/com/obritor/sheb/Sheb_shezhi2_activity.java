/*
 * Runs a device-settings screen whose rows either open other settings screens or send commands for
 * the worn device to the server: shutdown, locate, volume change and firmware upgrade. Each
 * command goes out through requestAsynPost with its own request code, and nofityUpdate routes the
 * reply by that code. The volume flow shares str_yl and ren between the picker dialog, yin and the
 * reply handler, so the saved level changes only after the server accepts it. The upgrade flow
 * starts with a version check (code 5), then leads either to a confirm dialog and upgrade request
 * (code 6) or to a status query (code 7), with the pending start time kept in the device settings
 * as upgrade_time.
 */
package com.obritor.sheb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.MyDB;
import com.obritor.bean.PeidaiRen;
import com.obritor.bean.VersionInfomation;
import com.obritor.bean.Walk;
import com.obritor.datapage.HeartRate;
import com.obritor.datapage.SheBeiFrag;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.AHandler;
import com.obritor.support.utils.DateUtil;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.BatteryView;

public class Sheb_shezhi2_activity extends BaseActivity implements View.OnClickListener {
	@ViewInject(value = R.id.sb_lin_0, click = "onClick") LinearLayout sb_lin_0;
	@ViewInject(value = R.id.sb_lin_1, click = "onClick") LinearLayout sb_lin_1;
	@ViewInject(value = R.id.sb_lin_2, click = "onClick") LinearLayout sb_lin_2;
	@ViewInject(value = R.id.sb_lin_3, click = "onClick") LinearLayout sb_lin_3;
	@ViewInject(value = R.id.sb_lin_4, click = "onClick") LinearLayout sb_lin_4;
	@ViewInject(value = R.id.sb_lin_5, click = "onClick") LinearLayout sb_lin_5;
	@ViewInject(value = R.id.te_ty, click = "onClick") TextView te_ty;
	@ViewInject(value = R.id.sb_lin_nz, click = "onClick") LinearLayout sb_lin_nz;
	@ViewInject(value = R.id.sb_lin_zsh, click = "onClick") LinearLayout sb_lin_zsh;
	@ViewInject(value = R.id.sb_lin_sj, click = "onClick") LinearLayout sb_lin_sj;
	@ViewInject(value = R.id.sb_lin_th, click = "onClick") LinearLayout sb_lin_th;
	@ViewInject(value = R.id.sb_lin_ty, click = "onClick") LinearLayout sb_lin_ty;

	/**
	 * Position, counted among the volume dialog's TextView children, of the highlighted level; -1
	 * until changeFilter first runs.
	 */
	int currentFilter = -1;
	/**
	 * Volume level shown in te_ty and sent by yin, kept as a string; the picker sets it to "0"
	 * through "6".
	 */
	String str_yl;
	String w;
	float power = 0.0F;

	/**
	 * Device record whose settings hold the volume; a new level is written back through
	 * Config.updateDeviceInfo only after the server accepts it.
	 */
	PeidaiRen ren;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and te_ty is used only after that call returns.
		setContentView(R.layout.ui_sheb_shezhi2);
		super.onCreate(savedInstanceState);

		ren = Config.getDeviceInfo(this);
		// The stored level is shown as text whatever its value, even one outside "0" to "6".
		str_yl = ren.setting.getVOLUMO();
		te_ty.setText(str_yl);

		setTitle("设备设置");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read so that a volume change saves what the sub-screens have saved meanwhile.
		ren = Config.getDeviceInfo(this);
	}

	/**
	 * Highlights the sel-th TextView child of filterLay and resets every other TextView child to
	 * the plain style, which also clears the highlight set when the dialog opened.
	 */
	void changeFilter(ViewGroup filterLay, int sel) {
		currentFilter = sel;
		int len = filterLay.getChildCount();
		// j counts only TextView children, so sel indexes TextViews, not all children: with
		// children [TextView, Space, TextView], sel 1 highlights the child at index 2.
		for (int i = 0, j = 0; i < len; i++) {
			View temp = filterLay.getChildAt(i);
			if (temp instanceof TextView) {
				((TextView) temp).setBackground(currentFilter == j ? getResources().getDrawable(R.drawable.person_tex_selec2) : getResources().getDrawable(R.drawable.person_tex_selec));
				((TextView) temp).setTextColor(currentFilter == j ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black));
				j++;
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Five rows open other screens, the nz and 0 rows passing a title in the "Bt" extra; the
		// rest open dialogs, send commands or start the version check.
		switch (view.getId()) {
			case R.id.sb_lin_0:
				Intent intent0d = new Intent(this, Sheb_chiyaolb_activity.class);
				intent0d.putExtra("Bt", "吃药提醒");
				startActivity(intent0d);
				break;
			case R.id.sb_lin_1:
				Intent intent = new Intent(this, Sheb_yuzhisz2_activity.class);
				startActivity(intent);
				break;
			case R.id.sb_lin_2:
				Intent intent2 = new Intent(this, Sheb_qinqinhm2_activity.class);
				startActivity(intent2);
				break;
			case R.id.sb_lin_3:
				Intent intent3 = new Intent(this, Sheb_shujusc2_activity.class);
				startActivity(intent3);
				break;
			case R.id.sb_lin_4:
				Intent intent4 = new Intent(this, Sheb_anquanwl2_activity.class);
				startActivity(intent4);
				break;
			case R.id.sb_lin_5:
				AlertDialog dlg2 = new AlertDialog.Builder(this).create();
				Window window = dlg2.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.dimAmount = 0f;
				window.setGravity(Gravity.CENTER);
				window.setAttributes(lp);
				// setContentView comes after show because AlertDialog installs its own content
				// when first shown and would replace a layout set earlier.
				dlg2.show();
				// Neither back nor a touch outside closes this dialog, so only its two buttons can
				// dismiss it.
				dlg2.setCanceledOnTouchOutside(false);
				dlg2.setCancelable(false);
				window.setContentView(R.layout.dialog_end);
				TextView cacle_tex = (TextView) window.findViewById(R.id.cacle_tex);
				TextView sure_tex = (TextView) window.findViewById(R.id.sure_tex);
				// cacle_tex sends the shutdown request (code 1) and then closes; sure_tex only
				// closes.
				cacle_tex.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						guanji();
						dlg2.dismiss();
					}
				});

				sure_tex.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dlg2.dismiss();
					}
				});
				break;
			case R.id.te_ty:
			case R.id.sb_lin_ty:

				// This dialog closes on back or an outside touch, and closing it any way other
				// than through shi_tex sends nothing.
				final AlertDialog dlgy = new AlertDialog.Builder(this).create();
				Window windowy = dlgy.getWindow();
				WindowManager.LayoutParams lpy = windowy.getAttributes();
				lpy.dimAmount = 0f;
				windowy.setGravity(Gravity.CENTER);
				windowy.setAttributes(lpy);
				dlgy.show();
				dlgy.setCanceledOnTouchOutside(true);
				dlgy.setCancelable(true);
				windowy.setContentView(R.layout.dialog_yinliang);

				TextView shi_texy = (TextView) windowy.findViewById(R.id.shi_tex);
				TextView fou_texy = (TextView) windowy.findViewById(R.id.fou_tex);
				TextView ty0 = (TextView) windowy.findViewById(R.id.yl0);
				TextView ty1 = (TextView) windowy.findViewById(R.id.yl1);
				TextView ty2 = (TextView) windowy.findViewById(R.id.yl2);
				TextView ty3 = (TextView) windowy.findViewById(R.id.yl3);
				TextView ty4 = (TextView) windowy.findViewById(R.id.yl4);
				TextView ty5 = (TextView) windowy.findViewById(R.id.yl5);
				TextView ty6 = (TextView) windowy.findViewById(R.id.yl6);
				ViewGroup filterLay = (ViewGroup) windowy.findViewById(R.id.filterLay);
				// Only the stored values "0" to "6" get a highlighted level. Any other value
				// leaves none selected until the user picks one. str_yl starts again from the saved
				// level, so a level picked in a cancelled dialog is not sent.
				str_yl = ren.setting.getVOLUMO();
				if (ren.setting.getVOLUMO().equals("0")) {
					ty0.setBackground(getResources().getDrawable(R.drawable.person_tex_selec2));
					ty0.setTextColor(getResources().getColor(R.color.white));
				} else if (ren.setting.getVOLUMO().equals("1")) {
					ty1.setBackground(getResources().getDrawable(R.drawable.person_tex_selec2));
					ty1.setTextColor(getResources().getColor(R.color.white));
				} else if (ren.setting.getVOLUMO().equals("2")) {
					ty2.setBackground(getResources().getDrawable(R.drawable.person_tex_selec2));
					ty2.setTextColor(getResources().getColor(R.color.white));
				} else if (ren.setting.getVOLUMO().equals("3")) {
					ty3.setBackground(getResources().getDrawable(R.drawable.person_tex_selec2));
					ty3.setTextColor(getResources().getColor(R.color.white));
				} else if (ren.setting.getVOLUMO().equals("4")) {
					ty4.setBackground(getResources().getDrawable(R.drawable.person_tex_selec2));
					ty4.setTextColor(getResources().getColor(R.color.white));
				} else if (ren.setting.getVOLUMO().equals("5")) {
					ty5.setBackground(getResources().getDrawable(R.drawable.person_tex_selec2));
					ty5.setTextColor(getResources().getColor(R.color.white));
				} else if (ren.setting.getVOLUMO().equals("6")) {
					ty6.setBackground(getResources().getDrawable(R.drawable.person_tex_selec2));
					ty6.setTextColor(getResources().getColor(R.color.white));
				}
				// Each level button moves the highlight and sets str_yl, which is sent only when
				// shi_tex is pressed.
				ty0.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						changeFilter(filterLay, 0);
						str_yl = "0";
					}
				});
				ty1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						changeFilter(filterLay, 1);
						str_yl = "1";
					}
				});
				ty2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						changeFilter(filterLay, 2);
						str_yl = "2";
					}
				});
				ty3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						changeFilter(filterLay, 3);
						str_yl = "3";
					}
				});
				ty4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						changeFilter(filterLay, 4);
						str_yl = "4";
					}
				});
				ty5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						changeFilter(filterLay, 5);
						str_yl = "5";
					}
				});
				ty6.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						changeFilter(filterLay, 6);
						str_yl = "6";
					}
				});
				// yin sends the str_yl held at the time of the press; the reply arrives as code 2.
				shi_texy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						yin();
						dlgy.dismiss();
					}
				});

				fou_texy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dlgy.dismiss();
					}
				});

				break;
			case R.id.sb_lin_nz:
				Intent intent0 = new Intent(this, Sheb_naozhonglb_activity.class);
				intent0.putExtra("Bt", "闹钟");
				startActivity(intent0);
				break;
			case R.id.sb_lin_zsh:

				// Confirm dialog for the locate command; shi_tex sends it as code 3, fou_tex only
				// closes.
				final AlertDialog dlgt = new AlertDialog.Builder(this).create();
				Window windowt = dlgt.getWindow();
				WindowManager.LayoutParams lpt = windowt.getAttributes();
				lpt.dimAmount = 0f;
				windowt.setGravity(Gravity.CENTER);
				windowt.setAttributes(lpt);
				dlgt.show();
				dlgt.setCanceledOnTouchOutside(true);
				dlgt.setCancelable(true);
				windowt.setContentView(R.layout.dialog_zhaoshouhuan);

				TextView shi_tex = (TextView) windowt.findViewById(R.id.shi_tex);
				TextView fou_tex = (TextView) windowt.findViewById(R.id.fou_tex);
				shi_tex.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						zhao();
						dlgt.dismiss();
					}
				});

				fou_tex.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dlgt.dismiss();
					}
				});


				break;
			case R.id.sb_lin_th:
				// that is the activity reference supplied by BaseActivity, also used by the
				// upgrade methods.
				SheBeiFrag.show(that);
				break;
			case R.id.sb_lin_sj:
				checkVersion();
				break;
		}
	}

	void checkVersion() {
		// Only device states 1 and 2 allow the check; any other state just shows a message. The
		// reply comes back as code 5, parsed into VersionInfomation.
		if (HeartRate.device_state == 1 || HeartRate.device_state == 2) {
			UiUtils.showLoadDialog(that, "正在检查设备版本..");
			requestAsynPost(Config.getUidNAction().setRequestCode(5).setResultDataType(VersionInfomation.class).setUrl(ApiInterface.GET_DEVICE_VERSION));
		} else UiUtils.shortM("设备尚未开机");
	}

	Dialog updateDialog;

	String currentVersion;

	float getPower() {
		// Reads the newest Walk row by add_time and returns its power, or 0 when the table has no
		// rows.
		MyDB.WalkDBDao db = MyDB.createWalk(that);
		db.startReadableDatabase();
		Walk walk = db.queryFirst("add_time desc");
		db.closeDatabase();
		return walk == null ? 0f : Float.valueOf(walk.getPower());
	}

	/**
	 * Takes one of three branches: the device already runs the server version, an upgrade is
	 * already pending, or a new upgrade can be offered.
	 */
	void showUpdateDialog(String currentVersion) {
		this.currentVersion = currentVersion;
		PeidaiRen ren = Config.getDefautDeviceInfo(that);
		String upgrade_time = ren.setting.getUpgrade_time();
		// When the versions match, the pending marker is cleared and the dialog shows the same
		// version as current and latest.
		if (currentVersion.equalsIgnoreCase(ren.setting.getVERSION())) {
			ren.setting.setUpgrade_time(null);
			Config.updateDeviceInfo(that, ren);
			showUpdating(currentVersion, currentVersion);
		} else if (upgrade_time != null) requestAsynPost(Config.getUidNAction().setRequestCode(7).setUrl(ApiInterface.UPGRADE_STATUS).put("upgrade_time", upgrade_time));
		else {
			View dialogView = View.inflate(that, R.layout.dialog_update1, null);
			updateDialog = UiUtils.createDialog(that, dialogView);
			final BatteryView batteryView = (BatteryView) dialogView.findViewById(R.id.batteryView);
			TextView battery = (TextView) dialogView.findViewById(R.id.battery);
			TextView version_tv = (TextView) dialogView.findViewById(R.id.version_tv);
			// Truncation counts a reading of 50.9 as 50, which is too low to allow the upgrade.
			final int currentPower = (int) getPower();
			batteryView.setPower(currentPower);
			battery.setText(String.format("%d%%", currentPower));
			battery.setTextColor(batteryView.getPaintColor());
			// At 50 or below the dialog asks for charging, and the fou_tex press below only closes
			// it.
			if (currentPower <= 50) version_tv.setText("请将手环充电后再进行升级");
			else version_tv.setText("升级至最新版本:" + currentVersion);
			// fou_tex sends the upgrade request (code 6) only above 50 percent, then closes the
			// dialog either way; shi_tex only closes.
			dialogView.findViewById(R.id.fou_tex).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentPower > 50) {
						UiUtils.showLoadDialog(that, "提交请求..");
						requestAsynPost(Config.getUidNAction().setRequestCode(6).setUrl(ApiInterface.LOAD_PACKAGE_822));
					}
					updateDialog.cancel();
				}
			});
			dialogView.findViewById(R.id.shi_tex).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateDialog.cancel();
				}
			});
		}
	}

	/**
	 * Shows either a current-versus-latest comparison when both versions are given, or an
	 * upgrade-in-progress notice when version2 is null.
	 */
	public Dialog showUpdating(String version1, String version2) {
		View dialogView = View.inflate(that, R.layout.dialog_update2, null);
		// The third argument is true only in the comparison form.
		updateDialog = UiUtils.createDialog(that, dialogView, version2 != null);
		TextView updating_tv = (TextView) dialogView.findViewById(R.id.updating_tv);
		TextView version_tv = (TextView) dialogView.findViewById(R.id.version_tv);
		if (version1 != null && version2 != null) {
			// In the comparison form the drawable on updating_tv is removed.
			updating_tv.setCompoundDrawables(null, null, null, null);
			updating_tv.setText("当前版本:" + version1);
			version_tv.setText("最新版本:" + version2);
		} else {
			version_tv.setText("升级至最新版本:" + version1);
			// The progress notice cancels whatever dialog updateDialog refers to after 3000 ms.
			AHandler.runTask(new AHandler.Task() {
				@Override
				public void update() {
					updateDialog.cancel();
				}
			}, 3000L);
		}
		return updateDialog;
	}


	/**
	 * Sends the volume command with str_yl as "volume"; the reply is handled as code 2.
	 */
	private void yin() {
		UiUtils.showLoadDialog(this);
		NAction action = Config.getConfNAction();
		action.setUrl(ApiInterface.LOAD_66);
		action.setRequestCode(2);
		action.put("volume", str_yl);
		requestAsynPost(action);
	}

	/**
	 * Sends the locate command; the reply is handled as code 3 and only shows its message.
	 */
	private void zhao() {
		UiUtils.showLoadDialog(this);
		NAction action = Config.getConfNAction();
		action.setUrl(ApiInterface.LOAD_891);
		action.setRequestCode(3);
		requestAsynPost(action);
	}

	/**
	 * Sends the shutdown command; the reply is handled as code 1 and only shows its message.
	 */
	private void guanji() {
		UiUtils.showLoadDialog(this);
		NAction action = Config.getConfNAction();
		action.setUrl(ApiInterface.LOAD_20);
		action.setRequestCode(1);
		requestAsynPost(action);
	}

	/**
	 * Handles replies by the request code set when each request was built, then always passes the
	 * reply on to the base class.
	 */
	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		switch (requestCode) {
			case 1:
				UiUtils.shortM(bean.msg);
				break;
			// The chosen volume is shown and persisted only when the server returns status 1. On
			// any other status the stored setting keeps its old value, though str_yl keeps the new
			// choice until the dialog opens again.
			case 2:
				UiUtils.shortM(bean.msg);
				if (bean.status == 1) {
					te_ty.setText(str_yl);
					ren.setting.setVOLUMO(str_yl);
					Config.updateDeviceInfo(this, ren);
				}
				break;
			case 3:
				UiUtils.shortM(bean.msg);
				break;
			case 5:
				// The result is cast before status is checked, and info is read only when status
				// is positive.
				VersionInfomation info = (VersionInfomation) bean.Data();
				if (bean.status > 0) showUpdateDialog(info.version);
				else UiUtils.shortM(bean);
				break;
			case 6:
				if (bean.status > 0) {
					PeidaiRen ren = Config.getDefautDeviceInfo(that);
					// Storing the start time means the next version check takes the status-query
					// branch until the reported version matches the stored one.
					ren.setting.setUpgrade_time(DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
					Config.updateDeviceInfo(that, ren);
					updateDialog = showUpdating(currentVersion, null);
				}
				break;
			case 7:
				// Status 0 from the query shows the progress notice again; any other status shows
				// the reply's message.
				if (bean.status == 0) updateDialog = showUpdating(currentVersion, null);
				else UiUtils.shortM(bean);
				break;
		}
		super.nofityUpdate(requestCode, bean);
	}
}
