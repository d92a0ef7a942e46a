/*
 * Edits the device's single reminder, held in device.remind as a four-digit time t "HHmm", a
 * seven-character day string y of "0"/"1" and a flag f. onCreate loads t into the 24-hour picker
 * and y into days and the checkboxes, and the picker listener and onClick then keep time and days
 * current. wanc posts time and the joined cycle with request code 1. nofityUpdate copies them back
 * into device.remind and saves the device info only when the status is 1.
 */
package com.obritor.sheb;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.PeidaiRen;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;

public class Sheb_chiyao_activity extends BaseActivity implements OnClickListener {
	String hour, minute, time;
	@ViewInject(R.id.shijian)
	TimePicker shijian;
	@ViewInject(click = "onClick", value = R.id.chiyao_1)
	CheckBox chiyao_1;
	@ViewInject(click = "onClick", value = R.id.chiyao_2)
	CheckBox chiyao_2;
	@ViewInject(click = "onClick", value = R.id.chiyao_3)
	CheckBox chiyao_3;
	@ViewInject(click = "onClick", value = R.id.chiyao_4)
	CheckBox chiyao_4;
	@ViewInject(click = "onClick", value = R.id.chiyao_5)
	CheckBox chiyao_5;
	@ViewInject(click = "onClick", value = R.id.chiyao_6)
	CheckBox chiyao_6;
	@ViewInject(click = "onClick", value = R.id.chiyao_7)
	CheckBox chiyao_7;
	@ViewInject(R.id.rightText)
	TextView rightText;
	/**
	 * The defaults are overwritten by y in onCreate, one slot per character.
	 */
	String[] days = { "0", "0", "0", "0", "0", "0", "0" };
	PeidaiRen device;
	String cycle = "";
@Override
protected void onCreate(Bundle savedInstanceState) {
	setContentView(R.layout.ui_sheb_chiyao);
	super.onCreate(savedInstanceState);
	device = Config.getDeviceInfo(this);
	if(device.version.equals("2")){
		UiUtils.visibleView(this, R.id.del_tv);
	}
	// Example: t "0830" gives hour "08" and minute "30", and time starts as "0830", which is the
	// value sent if the picker is never moved.
	hour = device.remind.t.substring(0, 2).trim();
	minute = device.remind.t.substring(2, 4).trim();
	shijian.setIs24HourView(true);
	shijian.setCurrentHour(Integer.valueOf(hour));
	shijian.setCurrentMinute(Integer.valueOf(minute));
	time = String.valueOf(hour) + String.valueOf(minute);
	// Each y character goes into days, so an unchanged checkbox keeps its loaded state when saved.
	for (int i = 0; i < device.remind.y.length(); i++) {
		days[i] = device.remind.y.substring(i, i + 1).trim();
	}
	if (device.remind.y.substring(0, 1).trim().equals("1")) {
		chiyao_1.setChecked(true);
	} else {
		chiyao_1.setChecked(false);
	}
	if (device.remind.y.substring(1, 2).trim().equals("1")) {
		chiyao_2.setChecked(true);
	} else {
		chiyao_2.setChecked(false);
	}
	if (device.remind.y.substring(2, 3).trim().equals("1")) {
		chiyao_3.setChecked(true);
	} else {
		chiyao_3.setChecked(false);
	}
	if (device.remind.y.substring(3, 4).trim().equals("1")) {
		chiyao_4.setChecked(true);
	} else {
		chiyao_4.setChecked(false);
	}
	if (device.remind.y.substring(4, 5).trim().equals("1")) {
		chiyao_5.setChecked(true);
	} else {
		chiyao_5.setChecked(false);
	}
	if (device.remind.y.substring(5, 6).trim().equals("1")) {
		chiyao_6.setChecked(true);
	} else {
		chiyao_6.setChecked(false);
	}
	if (device.remind.y.substring(6, 7).trim().equals("1")) {
		chiyao_7.setChecked(true);
	} else {
		chiyao_7.setChecked(false);
	}
	// Unlike the list screen, time here has no colon: 9:05 becomes "0905".
	shijian.setOnTimeChangedListener(new OnTimeChangedListener() {
		public void onTimeChanged(TimePicker arg0, int hour, int minute) {
			if (hour < 10 && minute < 10) {
				time = "0" + String.valueOf(hour) + "0" + String.valueOf(minute);
			}
			if (hour >= 10 && minute < 10) {
				time = String.valueOf(hour) + "0" + String.valueOf(minute);
			}
			if (hour < 10 && minute >= 10) {
				time = "0" + String.valueOf(hour) + String.valueOf(minute);
			}
			if (hour >= 10 && minute >= 10) {
				time = String.valueOf(hour) + String.valueOf(minute);
			}
		}
	});
	setTitle(getIntent().getStringExtra("Bt"));
	rightText.setText("完成");
	setIcon2ClickListener(new OnClickListener() {
		public void onClick(View v) {
			wanc();
		}
	});
}

/**
 * Each checkbox click copies the box's new state into the matching days slot; no other view is
 * handled here.
 */
@Override
public void onClick(View arg0) {
	switch (arg0.getId()) {
	case R.id.chiyao_1:
		if (chiyao_1.isChecked()) {
			days[0] = "1";
		} else {
			days[0] = "0";
		}
		break;
	case R.id.chiyao_2:
		if (chiyao_2.isChecked()) {
			days[1] = "1";
		} else {
			days[1] = "0";
		}
		break;
	case R.id.chiyao_3:
		if (chiyao_3.isChecked()) {
			days[2] = "1";
		} else {
			days[2] = "0";
		}
		break;
	case R.id.chiyao_4:
		if (chiyao_4.isChecked()) {
			days[3] = "1";
		} else {
			days[3] = "0";
		}
		break;
	case R.id.chiyao_5:
		if (chiyao_5.isChecked()) {
			days[4] = "1";
		} else {
			days[4] = "0";
		}
		break;
	case R.id.chiyao_6:
		if (chiyao_6.isChecked()) {
			days[5] = "1";
		} else {
			days[5] = "0";
		}
		break;
	case R.id.chiyao_7:
		if (chiyao_7.isChecked()) {
			days[6] = "1";
		} else {
			days[6] = "0";
		}
		break;
	}
}

/**
 * Joins days into the seven-character cycle before building the request, so nofityUpdate stores
 * exactly the string that was sent.
 */
private void wanc() {
	cycle = "";
	for (int i = 0; i < days.length; i++) {
		cycle += days[i];
	}

	UiUtils.showLoadDialog(this);
	NAction action = Config.getConfNAction();
	action.setUrl(ApiInterface.LOAD_PACKAGE_18);
	action.setRequestCode(1);
	action.put("t", time);
	action.put("cyc", cycle);
	// An all-off week is still sent, with f set to "0", rather than refused.
	if(cycle.equals("0000000")){
		action.put("f", "0");
	}	
	requestAsynPost(action);
}

@Override
public void nofityUpdate(int requestCode, BaseBean bean) {
	switch (requestCode) {
	case 1:
		UiUtils.shortM(bean.msg);
		if (bean.status == 1) {
			device.remind.t = time;
			device.remind.y = cycle;
			// Mirrors the request: f is stored as "0" only for an all-off week and otherwise keeps
			// its earlier value.
			if(cycle.equals("0000000")){
				device.remind.f = "0";
			}
			Config.updateDeviceInfo(this, device);
			finish();
		} 
		break;
	}
	super.nofityUpdate(requestCode, bean);
}
}
