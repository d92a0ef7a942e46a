/*
 * Device home screen that shows the default wearer's name, photo and wear status, plus six tiles
 * whose targets depend on the device version. onResume reloads the default device and relabels
 * tiles 3 to 5 for version 2 or for any other version, and onClick routes through doV2 or doV1 by
 * the same test. Status pushes from DataSync arrive in receiveData, which updates the status line
 * and copies the code into HeartRate.device_state. The static show builds a dialog that phones the
 * device's number and is used both by a tile and by onBack.
 */
package com.obritor.datapage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.base.Config;
import com.obritor.base.DataSync;
import com.obritor.bean.PeidaiRen;
import com.obritor.geren.Geren_shebeigl_activity;
import com.obritor.sheb.ShebFragment;
import com.obritor.sheb.Sheb_chiyao_activity;
import com.obritor.sheb.Sheb_chiyaolb_activity;
import com.obritor.sheb.Sheb_naozhonglb_activity;
import com.obritor.sheb.Sheb_qinqinhm_activity;
import com.obritor.sheb.Sheb_shezhi2_activity;
import com.obritor.sheb.Sheb_shezhi_activity;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseFragment;
import com.obritor.support.uibase.FragmentLoaderActivity;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.SheBeiDataAct;
import com.nostra13.universalimageloader.core.ImageLoader;

@ViewInject(R.layout.ui_shebei_frag)
public class SheBeiFrag extends BaseFragment implements View.OnClickListener,
		DataSync.NotifyListener {
	@ViewInject(R.id.icon_3)
	ImageView icon_3;
	@ViewInject(R.id.icon_4)
	ImageView icon_4;
	@ViewInject(R.id.icon_5)
	ImageView icon_5;
	@ViewInject(R.id.icon_6)
	ImageView icon_6;
	@ViewInject(R.id.img_head)
	ImageView img_head;
	@ViewInject(R.id.head_bg)
	ImageView head_bg;
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.lab_3)
	TextView lab_3;
	@ViewInject(R.id.lab_4)
	TextView lab_4;
	@ViewInject(R.id.lab_5)
	TextView lab_5;
	@ViewInject(R.id.lab_6)
	TextView lab_6;
	@ViewInject(R.id.tv_status)
	TextView tv_status;

	PeidaiRen device;
	int defCol;
	int text4Col;
	/**
	 * Indexed by the status code from DEVICE_STATUS notifications; only 1 to 3 are used, index 0 only
	 * fills the slot.
	 */
	String[] status_texts = new String[] { "设备已关机", "设备已佩戴", "设备未佩戴",
			"设备已关机" };
	/**
	 * Icons parallel to status_texts, picked with the same status code.
	 */
	int[] status_draw = new int[] { R.drawable.ic_status_3,
			R.drawable.ic_status_1, R.drawable.ic_status_2,
			R.drawable.ic_status_3 };

	@Override
	public void initView() {
		setTitle("生命环");
		mFiller.setViewVisible(R.id.back_area, false);
		setIcon2(R.drawable.ic_shebei_icon2);
		setIcon1(R.drawable.ic_call);
		int W = UiUtils.WHD(that)[0];
		// Header height is a fixed share of screen width: a width of 1080 px gives (int)(0.4734375
		// × 1080) = 511 px.
		int h = (int) (0.4734375F * W);
		defCol = getResources().getColor(R.color.text2);
		text4Col = getResources().getColor(R.color.text4);
		UiUtils.setViewWH(head_bg, W, h);
		setIcon2ClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentLoaderActivity.startFragment(that, "设备管理",
						ShebFragment.class);
			}
		});
		// bindListener also registers for DEVICE_STATUS, which onDestroyView undoes.
		bindListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Status and device requests go out only while the fragment is shown; replies come back
		// through receiveData.
		if (isVisible()) {
			DataSync.getInstance(that).getStatus();
			DataSync.getInstance(that).getDevice();
		}
		// Reloaded on every resume so that changes to the default device made on other screens
		// appear here.
		device = Config.getDefautDeviceInfo(that);
		tv_name.setText(device.getName());
		ImageLoader.getInstance().displayImage(device.img_path, img_head,
				ImageLoadOptions.getNoCacheOption());
		// Version 2 devices get step-count, alarm and reminder tiles and a visible back area; any
		// other version gets family-number, reminder and call tiles.
		if (device.getVersion() == 2) {
			icon_3.setImageResource(R.drawable.ic_sb_item3);
			icon_4.setImageResource(R.drawable.ic_sb_item4);
			icon_5.setImageResource(R.drawable.ic_sb_item5);
			lab_3.setText("计步");
			lab_4.setText("闹钟");
			lab_5.setText("提醒");
			mFiller.setViewVisible(R.id.back_area, true);
		} else {
			icon_3.setImageResource(R.drawable.ic_sb_item_qinqing);
			icon_4.setImageResource(R.drawable.ic_sb_item_naozhong);
			icon_5.setImageResource(R.drawable.ic_sb_item_call);
			mFiller.setViewVisible(R.id.back_area, false);
			lab_3.setText("亲情号");
			lab_4.setText("提醒");
			lab_5.setText("通话");
		}
	}

	@Override
	public void onDestroyView() {
		DataSync.unregistUpdate(this, DataSync.DEVICE_STATUS);
		super.onDestroyView();
	}

	@Override
	protected void onBack() {
		// Back opens the call dialog instead of leaving; the back area is visible only for version
		// 2 devices.
		show(that);
	}

	private void bindListener() {
		getView(R.id.item1).setOnClickListener(this);
		getView(R.id.item2).setOnClickListener(this);
		getView(R.id.item3).setOnClickListener(this);
		getView(R.id.item4).setOnClickListener(this);
		getView(R.id.item5).setOnClickListener(this);
		getView(R.id.item6).setOnClickListener(this);
		img_head.setOnClickListener(this);
		DataSync.registUpdate(this, DataSync.DEVICE_STATUS);
	}

	@Override
	public void onClick(View v) {
		// Loads the device if a click comes before onResume has set it, since both dispatchers
		// read device.
		recover();
		if (device.getVersion() == 2)
			doV2(v);
		else
			doV1(v);
	}

	/**
	 * Tiles 1 and 2 open data pages 0 and 1, tile 5 opens the call dialog, and tiles 3, 4 and 6
	 * and the head image start activities.
	 */
	private void doV1(View v) {
		switch (v.getId()) {
		case R.id.item1:
			turnToData(0);
			break;
		case R.id.item2:
			turnToData(1);
			break;
		case R.id.item3:
			Intent intent2 = new Intent(that, Sheb_qinqinhm_activity.class);
			startActivity(intent2);
			break;
		case R.id.item4:
			Intent intent0 = new Intent(that, Sheb_chiyao_activity.class);
			intent0.putExtra("Bt", "吃药提醒");
			startActivity(intent0);
			break;
		case R.id.item5:
			show(that);
			break;
		case R.id.item6:
			Intent intent3 = new Intent(that, Sheb_shezhi_activity.class);
			startActivity(intent3);
			break;
		case R.id.img_head:
			Intent intent = new Intent(that, Geren_shebeigl_activity.class);
			intent.putExtra("key", "1");
			startActivity(intent);
			break;
		}
	}

	/**
	 * Unlike doV1, tile 3 opens data page 2, and tiles 4 to 6 start the version 2 activities.
	 */
	private void doV2(View v) {
		switch (v.getId()) {
		case R.id.item1:
			turnToData(0);
			break;
		case R.id.item2:
			turnToData(1);
			break;
		case R.id.item3:
			turnToData(2);
			break;
		case R.id.item4:
			Intent intent0 = new Intent(that, Sheb_naozhonglb_activity.class);
			intent0.putExtra("Bt", "闹钟");
			startActivity(intent0);
			break;
		case R.id.item5:
			Intent intent1 = new Intent(that, Sheb_chiyaolb_activity.class);
			intent1.putExtra("Bt", "吃药提醒");
			startActivity(intent1);
			break;
		case R.id.item6:
			Intent intent2 = new Intent(that, Sheb_shezhi2_activity.class);
			startActivity(intent2);
			break;
		case R.id.img_head:
			Intent intent = new Intent(that, Geren_shebeigl_activity.class);
			intent.putExtra("key", "1");
			startActivity(intent);
			break;
		}
	}

	/**
	 * type is passed to SheBeiDataAct as home_type; type 2 is refused with a toast for any device
	 * whose version is not 2.
	 */
	void turnToData(int type) {
		if (device.getVersion() != 2 && type == 2) {
			UiUtils.shortM("您的设备不支持该功能");
		} else {
			Intent intent1 = new Intent(that, SheBeiDataAct.class);
			intent1.putExtra("home_type", type);
			startActivity(intent1);
		}
	}

	/**
	 * Static so it can be shown from any Context; it reads the default device itself rather than
	 * the fragment's field.
	 */
	public static void show(final Context that) {
		final PeidaiRen device = Config.getDefautDeviceInfo(that);
		View view = View.inflate(that, R.layout.dialog_call_sheb_, null);
		final Dialog dialog = UiUtils.createDialog(that, view);
		view.findViewById(R.id.submit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// ACTION_CALL needs the call-phone permission; any exception from starting
						// the call is logged and shown as a toast instead of propagating.
						try {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + device.mobile));
							that.startActivity(intent);
						} catch (Exception e) {
							Logger.E(e);
							UiUtils.shortM("呼叫失败");
						}
					}
				});
		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		// Shows the wearer's name with the number in brackets so the user sees whom they will
		// call.
		TextView content = (TextView) dialog.findViewById(R.id.content);
		content.setText(String.format("%s(%s)", device.getName(),
				device.mobile));
		dialog.show();
	}

	/**
	 * Fills device only when empty; onResume replaces it with a fresh copy on each resume.
	 */
	void recover() {
		if (device == null)
			device = Config.getDefautDeviceInfo(that);
	}

	@Override
	public void receiveData(int requestCode, Object data) {
		if (requestCode == DataSync.DEVICE_STATUS) {
			BaseBean bean = (BaseBean) data;
			Logger.E("  刷新状态" + bean.status + " " + HeartRate.device_state);
			// Only codes 1 to 3 are accepted, which keeps the array indexes in range. The shared
			// state is written last so HeartRate picks up the new value.
			if (bean.status > 0 && bean.status < 4) {
				// setCompoundDrawables draws nothing unless bounds are set, so the bounds are
				// taken from the drawable's minimum size.
				Drawable drawable_beng = getResources().getDrawable(
						status_draw[bean.status]);
				drawable_beng.setBounds(0, 0, drawable_beng.getMinimumWidth(),
						drawable_beng.getMinimumHeight());
				tv_status.setText(status_texts[bean.status]);
				tv_status.setCompoundDrawables(drawable_beng, null, null, null);
				HeartRate.device_state = bean.status;
			}
		}
	}
}
