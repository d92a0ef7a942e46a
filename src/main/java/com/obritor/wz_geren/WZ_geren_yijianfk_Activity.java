/*
 * Sends the user's feedback text and contact details to the server, and closes the screen once the
 * server accepts them. The ViewInject annotation names yijian as the sub button's click handler;
 * yijian sends a GET request with request code 1. nofityUpdate shows the server message and calls
 * finish only on status 1, so after a failure the typed text stays on screen for another try.
 */
package com.obritor.wz_geren;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Geren_wz_diz;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;

public class WZ_geren_yijianfk_Activity extends BaseActivity {

	@ViewInject(R.id.ed_yjfk1)
	private EditText ed_yjfk1;

	@ViewInject(R.id.ed_yjfk2)
	private EditText ed_yjfk2;

	@ViewInject(value=R.id.sub,click="yijian")
	private Button sub;
	@Override
	protected void onCreate(Bundle arg0) {
		// The layout is set before super.onCreate, so it is in place before the base class's setup
		// runs.
		setContentView(R.layout.ui_wz_geren_yijianfk);
		super.onCreate(arg0);		
		setTitle("意见反馈");		

	}


	public void yijian(View v){
		UiUtils.showLoadDialog(this);
		NAction action =Config.getHomeNAction();
		action.setUrl(ApiInterface.USER_FEEDBACK);
		action.setRequestCode(1);
		action.setResultDataType(Geren_wz_diz.class);
		action.put("content", ed_yjfk1.getText().toString());
		action.put("contact", ed_yjfk2.getText().toString());
		requestAsynGet(action);
		
	}

	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		switch (requestCode) {
		case 1:
			UiUtils.shortM(bean.msg);
			if (bean.status==1) {
				finish();
			}
			
			break;

		default:
			break;
		}
		super.nofityUpdate(requestCode, bean);
	}

}
