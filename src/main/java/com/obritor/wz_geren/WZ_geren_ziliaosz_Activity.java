/*
 * Lets the user edit profile fields and change the bound phone number on one screen with two tabs.
 * settype switches between the profile panel zl and the phone panel sj and records the choice in
 * type, which decides whether the submit button runs upzl or upsj. Changing the phone needs a code
 * first: hyz requests it, and the reply stores code_id and starts a 60-second countdown on the
 * code button. upsj then sends code_id with the typed code. A successful save copies the new
 * values into the cached LoginInfo and closes the screen.
 */
package com.obritor.wz_geren;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.LoginInfo;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.UiUtils;

import java.util.List;

// 账户管理 资料设置
public class WZ_geren_ziliaosz_Activity extends PagingActivity implements
		android.view.View.OnClickListener {

	/**
	 * Filled from the reply to request code 3 and sent with the phone change; it stays empty until
	 * a code has been requested.
	 */
	String code_id = "";

	@ViewInject(value = R.id.lab1, click = "onClick")
	TextView lab1;

	@ViewInject(value = R.id.lab2, click = "onClick")
	TextView lab2;

	@ViewInject(value = R.id.item_tag, click = "onClick")
	View item_tag;

	@ViewInject(value = R.id.item_tag2, click = "onClick")
	View item_tag2;

	@ViewInject(value = R.id.zhanghgl_bt, click = "onClick")
	Button zhanghgl_bt;

	@ViewInject(value = R.id.wodexx_ed_sfz)
	EditText wodexx_ed_sfz;

	@ViewInject(value = R.id.username)
	EditText username;

	@ViewInject(value = R.id.huoquyzm, click = "onClick")
	Button huoquyzm;

	@ViewInject(R.id.phone)
	EditText phone;

	@ViewInject(R.id.oldphone)
	EditText oldphone;

	@ViewInject(R.id.newphone)
	EditText newphone;

	@ViewInject(R.id.yzm)
	EditText yzm;

	/**
	 * "0" means the profile tab and "1" the phone tab; only settype changes it.
	 */
	String type = "0";
	@ViewInject(R.id.zl)
	LinearLayout zl;

	@ViewInject(R.id.sj)
	LinearLayout sj;

	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.ui_wz_geren_zhanghgl_zilsz);
		super.onCreate(arg0);
		setTitle("资料设置");
		lab1.setText("个人资料");
		lab2.setText("手机绑定");

		// The screen opens on the profile tab.
		settype(0);
	}

	Handler handler = new Handler();
	/**
	 * Seconds left, starting at 60. The first run drops it to 59 and shows "剩余59秒", and one run
	 * per second brings it to 0. The next run restores the button text, makes the button clickable
	 * and resets count to 60 for the next request.
	 */
	private int count = 60;
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (count > 0) {
				// The button stays unclickable for the whole countdown, so another code cannot be
				// requested while it runs.
				huoquyzm.setClickable(false);
				count--;
				huoquyzm.setText("剩余" + count + "秒");
				handler.postDelayed(this, 1000);

			} else if (count == 0) {
				huoquyzm.setText("获取验证码");
				huoquyzm.setClickable(true);
				count = 60;
			}
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.lab2:
			settype(1);
			break;

		case R.id.lab1:
			settype(0);
			break;

		case R.id.zhanghgl_bt:
			// Submit sends the form of whichever tab is showing.
			if (type.equals("0")) {
				upzl();
			} else if (type.equals("1")) {
				upsj();
			}

			break;

		case R.id.huoquyzm:
			hyz();
			break;
		}
	}

	@Override
	public void loadData(int curPage) {

	}

	private void settype(int a) {
		if (a == 0) {
			zl.setVisibility(View.VISIBLE);
			sj.setVisibility(View.GONE);
			type = "0";
			lab1.setTextColor(getResources().getColor(R.color.main));
			lab2.setTextColor(getResources().getColor(R.color.text3));
			item_tag.setVisibility(View.VISIBLE);
			item_tag2.setVisibility(View.INVISIBLE);
			// Fields are refilled from the cached login info each time this tab is shown, so edits
			// that were not saved are discarded when switching back.
			username.setText(Config.getLoginInfo().getNickname());
			phone.setText(Config.getLoginInfo().getUsername());
			wodexx_ed_sfz.setText(Config.getLoginInfo().getCard_no());
			// The phone number is shown here but cannot be focused, so it cannot be edited on this
			// tab.
			phone.setFocusable(false);
		} else if (a == 1) {
			sj.setVisibility(View.VISIBLE);
			zl.setVisibility(View.GONE);
			type = "1";
			lab2.setTextColor(getResources().getColor(R.color.main));
			lab1.setTextColor(getResources().getColor(R.color.text3));
			item_tag2.setVisibility(View.VISIBLE);
			item_tag.setVisibility(View.INVISIBLE);
			// Clears the phone form, then puts the current number into the old-phone field, which
			// cannot be focused.
			oldphone.setText("");
			newphone.setText("");
			yzm.setText("");
			oldphone.setText(Config.getLoginInfo().getUsername());
			oldphone.setFocusable(false);
		}
	}

	private void upzl() {

		UiUtils.showLoadDialog(this);
		// Uses the Uid action factory, unlike the other requests here, and posts card_no and
		// nickname with request code 2.
		NAction action = Config.getUidNAction();
		action.setUrl(ApiInterface.USER_INFO);
		action.setRequestCode(2);
		action.put("card_no", wodexx_ed_sfz.getText().toString());
		action.put("nickname", username.getText().toString());
		requestAsynPost(action);
	}

	private void hyz() {

		UiUtils.showLoadDialog(this);
		NAction action = Config.getHomeNAction();
		action.setUrl(ApiInterface.REGISTERCODE);
		action.setRequestCode(3);
		// The code is requested for the current number shown in oldphone; type is sent as given.
		action.put("mobile", oldphone.getText().toString());
		action.put("type", "2");
		requestAsynPost(action);
	}

	private void upsj() {
		UiUtils.showLoadDialog(this);
		NAction action = Config.getHomeNAction();
		action.setUrl(ApiInterface.USER_MOBILE);
		action.setRequestCode(4);
		action.put("mobile", oldphone.getText().toString());
		action.put("new_mobile", newphone.getText().toString());
		action.put("code", yzm.getText().toString());
		action.put("code_id", code_id);
		requestAsynPost(action);
	}

	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {

		switch (requestCode) {
		case 2:
			UiUtils.shortM(bean.msg);
			if (bean.status == 1) {
				LoginInfo info = Config.getLoginInfo();
				info.setCard_no(wodexx_ed_sfz.getText().toString());
				info.setNickname(username.getText().toString());
				Config.putLoginInfo(info);
				finish();
			}
			break;

		case 3:
			UiUtils.shortM(bean.msg);
			// code_id is read before the status check, so any reply's data replaces it; the
			// countdown starts only on status 1.
			code_id = (String) bean.Data();
			if (bean.status == 1) {
				handler.postDelayed(runnable, 0);
			}
			break;
		case 4:
			UiUtils.shortM(bean.msg);
			if (bean.status == 1) {
				LoginInfo info = Config.getLoginInfo();
				// The new number is stored as the cached username, which both tabs read the next
				// time they are filled.
				info.setUsername(newphone.getText().toString());
				Config.putLoginInfo(info);
				finish();
			}
			break;
		default:
			break;
		}
		super.nofityUpdate(requestCode, bean);
	}

	@Override
	public BaseAdapter getAdapter(List mData) {
		return null;
	}

	@Override
	protected void onDestroy() {
		// The countdown ends with the screen.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
