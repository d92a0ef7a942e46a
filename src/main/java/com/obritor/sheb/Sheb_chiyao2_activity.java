/*
 * Lets the user add, edit or delete one entry in the device's reminder list, where each entry is a
 * string "HH:mm-mode-flag-cycle" and cycle holds seven "0"/"1" characters, one per day checkbox.
 * The intent extra "Type" picks the mode: "1" loads the entry at index "Re" into the picker and
 * checkboxes, and "0" starts from the current time with every day on. The fields time and days
 * follow the picker and the checkboxes. On confirm or delete, a changed copy of the saved list is
 * put in remind and posted in full as JSON with request code 1. Only a success response in
 * nofityUpdate writes remind back to the stored device info and closes the screen.
 */
package com.obritor.sheb;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.Time;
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
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 服药时间设置界面
 */
public class Sheb_chiyao2_activity extends BaseActivity implements OnClickListener {
    int position;
    String hour, minute, time, mode;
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
    @ViewInject(click = "onClick", value = R.id.del_tv)
    TextView del_tv;
    /**
     * One "1"/"0" per checkbox, chiyao_1 to chiyao_7 in order; onCreate overwrites it from cycle,
     * and onClick keeps it in step with the boxes.
     */
    String[] days = { "1", "1", "1", "1", "1", "1", "1" };
    PeidaiRen device;
    String cycle = "", flag = "";Dialog dialog;
    /**
     * Holds the loaded list, then the edited copy waiting for the server; nofityUpdate saves
     * whatever it holds when the status is 1.
     */
    List<String> remind;
@Override
protected void onCreate(Bundle savedInstanceState) {
	// setContentView comes before super.onCreate, and the annotated view fields are first touched
	// only after that call.
	setContentView(R.layout.ui_sheb_chiyao);
	
	super.onCreate(savedInstanceState);
		device = Config.getDeviceInfo(this);
		remind = device.setting.getDRINKREMIND();
	shijian.setIs24HourView(true);
	if (getIntent().getStringExtra("Type").equals("1")) {//编辑
		UiUtils.visibleView(this, R.id.del_tv);
		position = getIntent().getIntExtra("Re", 0);
		// Example: "08:30-1-1-1111111" splits into time "08:30", mode "1", flag "1" and cycle
		// "1111111"; the hour is characters 0-1 and the minute characters 3-4, which skips the
		// colon.
		String[] s = remind.get(position).split("-");
		mode=s[1];
		flag=s[2];
		cycle = s[3];
		hour = s[0].substring(0, 2).trim();
		minute = s[0].substring(3, 5).trim();
		shijian.setCurrentHour(Integer.valueOf(hour));
		shijian.setCurrentMinute(Integer.valueOf(minute));
		time = String.valueOf(hour) + ":"+ String.valueOf(minute);
	} else if (getIntent().getStringExtra("Type").equals("0")) {
		mode="1";cycle="1111111";flag="1";
		Time t = new Time();
		t.setToNow();
		int h = t.hour;
		int m = t.minute;
		shijian.setCurrentHour(h);
		shijian.setCurrentMinute(m);
		// The four cases pad hour and minute to two digits, so time matches the "HH:mm" layout
		// that edit mode parses; for example, 7:05 gives "07:05".
		if (h < 10 && m < 10) {
			time = "0" + String.valueOf(h) + ":" + "0"+ String.valueOf(m);
		}
		if (h >= 10 && m < 10) {
			time = String.valueOf(h) + ":" + "0" + String.valueOf(m);
		}
		if (h < 10 && m >= 10) {
			time = "0" + String.valueOf(h) + ":" + String.valueOf(m);
		}
		if (h >= 10 && m >= 10) {
			time = String.valueOf(h) + ":" + String.valueOf(m);
		}
	}

	// Copies each cycle character into days, so saving without touching any checkbox keeps the
	// loaded days.
	for (int i = 0; i < cycle.length(); i++) {
		days[i] = cycle.substring(i, i + 1).trim();
	}
	if (cycle.substring(0, 1).trim().equals("1")) {
		chiyao_1.setChecked(true);
	} else {
		chiyao_1.setChecked(false);
	}
	if (cycle.substring(1, 2).trim().equals("1")) {
		chiyao_2.setChecked(true);
	} else {
		chiyao_2.setChecked(false);
	}
	if (cycle.substring(2, 3).trim().equals("1")) {
		chiyao_3.setChecked(true);
	} else {
		chiyao_3.setChecked(false);
	}
	if (cycle.substring(3, 4).trim().equals("1")) {
		chiyao_4.setChecked(true);
	} else {
		chiyao_4.setChecked(false);
	}
	if (cycle.substring(4, 5).trim().equals("1")) {
		chiyao_5.setChecked(true);
	} else {
		chiyao_5.setChecked(false);
	}
	if (cycle.substring(5, 6).trim().equals("1")) {
		chiyao_6.setChecked(true);
	} else {
		chiyao_6.setChecked(false);
	}
	if (cycle.substring(6, 7).trim().equals("1")) {
		chiyao_7.setChecked(true);
	} else {
		chiyao_7.setChecked(false);
	}
	// Keeps time in "HH:mm" as the picker moves; if the picker is never moved, time keeps the
	// value set above.
	shijian.setOnTimeChangedListener(new OnTimeChangedListener() {
		public void onTimeChanged(TimePicker arg0, int hour, int minute) {
			if (hour < 10 && minute < 10) {
				time = "0" + String.valueOf(hour) + ":" + "0"+ String.valueOf(minute);
			}
			if (hour >= 10 && minute < 10) {
				time = String.valueOf(hour) + ":" + "0"+ String.valueOf(minute);
			}
			if (hour < 10 && minute >= 10) {
				time = "0" + String.valueOf(hour) + ":" + String.valueOf(minute);
			}
			if (hour >= 10 && minute >= 10) {
				time = String.valueOf(hour) + ":" + String.valueOf(minute);
			}
		}
	});
	setTitle(getIntent().getStringExtra("Bt"));
	rightText.setText("完成");
	// The title-bar button saves: a new entry for Type "0", or a replacement at position for Type
	// "1".
	setIcon2ClickListener(new OnClickListener() {
		public void onClick(View v) {
			if(getIntent().getStringExtra("Type").equals("0")){
			wanc();//添加
		}else if(getIntent().getStringExtra("Type").equals("1")){
			bianj();//编辑
		}
		}
	});
}

@Override
public void onClick(View arg0) {
	// Each checkbox click writes the box's new state into its days slot; del_tv asks for
	// confirmation before del runs.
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
		case R.id.del_tv:
			dialog= UiUtils.createDialog(this, true,
					"是否取消闹钟", new OnClickListener() {
						public void onClick(View arg0) {
							del();
							dialog.dismiss();
						}
					}, new OnClickListener() {
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
			break;
	}
}

/**
 * Joins days into cycle and builds the new entry from time, mode, flag and cycle; an all-off week
 * "0000000" is refused with a message and no request is sent.
 */
private void wanc() {
	cycle = "";
	for (int i = 0; i < days.length; i++) {
		cycle += days[i];
	}
	String reminder=time+"-"+mode+"-"+flag+"-"+cycle;
	if(cycle.equals("0000000")){
		UiUtils.shortM("提醒周期至少设置一天");
	}else{
		// The whole list is sent, not only the new entry, so the server receives every reminder at
		// once. It is a fresh copy of the saved list, so a failed request leaves nothing behind.
		remind = new ArrayList<String>(device.setting.getDRINKREMIND());
		remind.add(reminder);
		Gson gson = new Gson();
		UiUtils.showLoadDialog(this);
			NAction action = Config.getConfNAction();
			action.setUrl(ApiInterface.LOAD_18);
			action.setRequestCode(1);
			action.put("drinkremaid",  gson.toJson(remind));
		requestAsynPost(action);
	}	
}
private void del() {
	UiUtils.showLoadDialog(this);
	// The entry is removed from a fresh copy of the saved list before the request, and that list is
	// saved to the device info only after a success response.
	remind = new ArrayList<String>(device.setting.getDRINKREMIND());
	// position is the index passed in "Re", the same one that edit mode loaded.
	remind.remove(position);
	Gson gson = new Gson();
	NAction action = Config.getConfNAction();
	action.setUrl(ApiInterface.LOAD_18);
	action.setRequestCode(1);	
	action.put("drinkremaid",  gson.toJson(remind));
	requestAsynPost(action);
}
/**
 * Works like wanc, but the rebuilt entry replaces the one at position instead of being added, so
 * the list keeps its length and order.
 */
private void bianj() {
	cycle = "";
	for (int i = 0; i < days.length; i++) {
		cycle += days[i];
	}
	String reminder=time+"-"+mode+"-"+flag+"-"+cycle;
	if(cycle.equals("0000000")){
		UiUtils.shortM("提醒周期至少设置一天");
	}else{
		remind = new ArrayList<String>(device.setting.getDRINKREMIND());
		remind.set(position, reminder);
		Gson gson = new Gson();
		UiUtils.showLoadDialog(this);
			NAction action = Config.getConfNAction();
			action.setUrl(ApiInterface.LOAD_18);
			action.setRequestCode(1);
			action.put("drinkremaid",  gson.toJson(remind));
		requestAsynPost(action);
	}	
}

@Override
public void nofityUpdate(int requestCode, BaseBean bean) {
	switch (requestCode) {
	case 1:
		UiUtils.shortM(bean.msg);
		if (bean.status == 1) {
			device.setting.setDRINKREMIND(remind);
			Config.updateDeviceInfo(this, device);
			finish();
		} 
		break;
	}
	super.nofityUpdate(requestCode, bean);
}
}
