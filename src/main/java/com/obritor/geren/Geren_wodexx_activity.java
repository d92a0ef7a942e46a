/*
 * Edits the user's name and ID-card number. Both fields are prefilled from the saved login info.
 * The right-hand "完成" action passes the two fields to ApiInterface.modifyInfo, which builds the
 * request. A status-1 reply on request code 1 copies the field text into the saved login info and
 * closes the screen.
 */
package com.obritor.geren;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.LoginInfo;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;

public class Geren_wodexx_activity extends BaseActivity {
	@ViewInject(R.id.wodexx_ed_xm)
	EditText wodexx_ed_xm;
	@ViewInject(R.id.wodexx_ed_sfz)
	EditText wodexx_ed_sfz;
	@ViewInject(R.id.rightText)
	TextView rightText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_geren_wodexx);
		super.onCreate(savedInstanceState);
		setTitle("我的信息");
		rightText.setText("完成");
		// nofityUpdate acts only on request code 1, so the reply to modifyInfo is handled here
		// only if it uses that code.
		setIcon2ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ApiInterface.modifyInfo(Geren_wodexx_activity.this, wodexx_ed_xm, wodexx_ed_sfz);
			}
		});

		// A null stored value leaves the field empty rather than showing the text "null".
		if (Config.getLoginInfo().getNickname()!=null) {
			wodexx_ed_xm.setText(Config.getLoginInfo().getNickname());
		}
		if (Config.getLoginInfo().getCard_no()!=null) {
			wodexx_ed_sfz.setText(Config.getLoginInfo().getCard_no());
		}

	}

	@Override
	public void nofityUpdate(int requestCode, BaseBean baseBean) {

		switch (requestCode) {
			case 1:
				UiUtils.shortM(baseBean.msg);
				if (baseBean.status==1) {
					LoginInfo local_login = Config.getLoginInfo();
					// The saved values are whatever the fields hold when the reply arrives, not
					// values returned by the server.
					local_login.setNickname(wodexx_ed_xm.getText().toString());
					local_login.setCard_no(wodexx_ed_sfz.getText().toString());
					Config.putLoginInfo(local_login);
					finish();
				}
				break;
		}
		super.nofityUpdate(requestCode, baseBean);
	}
}
