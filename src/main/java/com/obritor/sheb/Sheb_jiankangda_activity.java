/*
 * Edits the archive text kept in the cached device info. The "完成" button calls weilan, which
 * rejects text over 250 characters or posts it with the login id. On status 1, nofityUpdate copies
 * the text into the cached device info and closes the screen.
 */
package com.obritor.sheb;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.PeidaiRen;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;

public class Sheb_jiankangda_activity extends BaseActivity {

	@ViewInject(R.id.anquanda_ed_jk) EditText anquanda_ed_jk;

	@ViewInject(R.id.rightText) TextView rightText;

	PeidaiRen ren;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_sheb_jiankangda);
		super.onCreate(savedInstanceState);
		setTitle("健康档案");

		ren = Config.getDeviceInfo(this);

		anquanda_ed_jk.setText(ren.archive);

		rightText.setText("完成");

		setIcon2ClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				weilan();
			}
		});

	}

	// 提交健康档案
	private void weilan() {

		// The limit is inclusive: 250 characters are sent, while 251 only show the toast.
		if (anquanda_ed_jk.getText().toString().length()>250) {
			UiUtils.shortM("提交字数不得大于250个字");
		} else {
			UiUtils.showLoadDialog(this);
			NAction action = Config.getConfNAction();
			action.setUrl(ApiInterface.UPDATE);
			action.setRequestCode(1);
			action.put("id",Config.getLoginInfo().getId());
			action.put("archive",anquanda_ed_jk.getText().toString());
			requestAsynPost(action);
		}

	}

	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		switch (requestCode) {
		case 1:
			UiUtils.shortM(bean.msg);
			if (bean.status==1) {
				// The local copy is updated and saved only after the server accepts the text, so a
				// failed post leaves the cache unchanged and the screen open.
				ren.archive=anquanda_ed_jk.getText().toString();
				Config.updateDeviceInfo(this, ren);
				finish();
			}

			break;
		default:
			break;
		}
		super.nofityUpdate(requestCode, bean);
	}

}
