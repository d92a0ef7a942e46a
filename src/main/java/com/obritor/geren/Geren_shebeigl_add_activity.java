/*
 * Binds a device number and password to the logged-in user. The button runs add(), which rejects
 * an empty device number and otherwise posts both fields to ApiInterface.ADD under request code 1.
 * The reply comes back through nofityUpdate. On status 1 it stores the returned PeidaiRen as
 * device info, writes the typed device number into the saved login info, and closes the screen.
 */
package com.obritor.geren;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.LoginInfo;
import com.obritor.bean.PeidaiRen;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;

public class Geren_shebeigl_add_activity extends BaseActivity {
	@ViewInject(R.id.add_shebeihao)
	EditText add_shebeihao;
	@ViewInject(R.id.add_mima)
	EditText add_mima;
	
	@ViewInject(R.id.add)
	Button add;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the injected field add is dereferenced
		// right after that call.
		setContentView(R.layout.ui_geren_addsehebei);
		super.onCreate(savedInstanceState);
		setTitle("添加设备号");
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				add();
			}
		});
		
	}
	private void add(){
		NAction action = Config.getUidNAction();
		action.setUrl(ApiInterface.ADD);
		action.setRequestCode(1);
		// An empty device number only shows a toast and nothing is sent; an empty password is
		// still posted.
		if (add_shebeihao.getText().toString().equals("")) {
			UiUtils.shortM("设备号为空");
		}else{
			action.put("vins_no", add_shebeihao.getText().toString());
			action.put("password", add_mima.getText().toString());
			// The reply payload is parsed as PeidaiRen, which nofityUpdate casts back when it
			// calls Config.updateDeviceInfo.
			action.setResultDataType(PeidaiRen.class);
			requestAsynPost(action);
		}
	}
	@Override
	public void nofityUpdate(int requestCode, BaseBean baseBean) {

		// Code 1 is the one set in add(). The server message is toasted whatever the status, and
		// only status 1 changes saved state.
		switch (requestCode) {
			case 1:
				UiUtils.shortM(baseBean.msg);
				if (baseBean.status==1) {
					LoginInfo local_login = Config.getLoginInfo();
					Config.updateDeviceInfo(that, (PeidaiRen) baseBean.Data());
					// The device number saved here is re-read from the input field, not taken from
					// the reply.
					local_login.setVins_no(add_shebeihao.getText().toString());
					Config.putLoginInfo(local_login);
					finish();
				}
				break;
		}
		super.nofityUpdate(requestCode, baseBean);
	}
	void checkDevice(){
		LoginInfo loginInfo = Config.getLoginInfo();
		loginInfo.hasDevice();
	}
	@Override
	protected void onStop() {
		checkDevice();
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
}
