/*
 * Edits an existing shipping address or creates a new one. On start it reads the title and an
 * optional record id from the launching intent; with an id it fetches the saved address as request
 * code 1 and fills the fields and the three region ids. Tapping the region field opens a picker
 * for a result, and that result replaces the region text and ids. Submitting posts the fields and
 * region ids as request code 2, and a reply status of 1 shows the message and closes the screen.
 */
package com.obritor.wz_geren;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Geren_wz_diz;
import com.obritor.sheb.Sheb_quyu_activity;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;

//地址编辑
public class WZ_geren_adddizhi_Activity extends BaseActivity {
	@ViewInject(R.id.shouhuoren_edi)
	EditText shouhuoren_edi;
	@ViewInject(R.id.titlebarTxt)
	TextView titlebarTxt;
	@ViewInject(value = R.id.ssuozaidiqu_edi, click = "dxuanzedizhi")
	EditText ssuozaidiqu_edi;
	/**
	 * Province, city and area ids, kept apart from the region text shown on screen; they come from
	 * the loaded record or from the picker, and only they (not the text) are posted on submit.
	 */
	String bianji_quyu_id1;
	String bianji_quyu_id2;
	String bianji_quyu_id3;

	@ViewInject(R.id.xaingxidizhi_edi)
	EditText xaingxidizhi_edi;
	@ViewInject(R.id.youzhengbianma_edi)
	EditText youzhengbianma_edi;
	@ViewInject(R.id.shoujihaoma_edi)
	EditText shoujihaoma_edi;
	@ViewInject(value = R.id.tianjia_baocun_tv, click = "tijiao")
	TextView tianjia_baocun_tv;
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the keyboard hidden when the screen opens, and resizes the layout when the
		// keyboard shows so lower fields stay reachable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.ui_wz_geren_tianjiadizhi);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		Intent intent = getIntent();
		setTitle(intent.getStringExtra("Dizhi"));
		id = intent.getStringExtra("Id");
		// Without an id the screen works in add mode: nothing is fetched and the fields start
		// empty.
		if (id != null) {
			hqdizi(id);
		}
	}

	public void dxuanzedizhi(View view) {
		Intent intent = new Intent(getApplicationContext(), Sheb_quyu_activity.class);
		// 1006 is the request code that onActivityResult checks for.
		startActivityForResult(intent, 1006);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a picker reply carrying result code 1007 is applied; any other result, such as
		// backing out, leaves the fields and ids unchanged.
		if (requestCode == 1006 && resultCode == 1007) {
			ssuozaidiqu_edi.setText(data.getStringExtra("dizhi"));
			bianji_quyu_id1 = data.getStringExtra("sf_id");
			bianji_quyu_id2 = data.getStringExtra("cs_id");
			bianji_quyu_id3 = data.getStringExtra("dq_id");
		}
	}

	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		// Codes match the requests sent by hqdizi (1) and tijiao (2).
		switch (requestCode) {
			case 1:
				if (bean.status == 1) {
					Geren_wz_diz diz = (Geren_wz_diz) bean.Data();
					shouhuoren_edi.setText(diz.getUsername());
					ssuozaidiqu_edi.setText(diz.getArea_address());
					xaingxidizhi_edi.setText(diz.getDetailed_address());
					youzhengbianma_edi.setText(diz.getPostalcode());
					shoujihaoma_edi.setText(diz.getTelephone());
					bianji_quyu_id1 = diz.getProvince();
					bianji_quyu_id2 = diz.getCity();
					bianji_quyu_id3 = diz.getArea();
				}
				break;
			case 2:
				UiUtils.shortM(bean.msg);
				if (bean.status == 1) {
					finish();
				}
				break;
			default:
				break;
		}
		super.nofityUpdate(requestCode, bean);
	}

	private void hqdizi(String id) {
		UiUtils.showLoadDialog(this);
		NAction action = Config.getHomeNAction();
		action.setUrl(ApiInterface.USER_ADDRESS_DETAIL);
		action.setRequestCode(1);
		action.setResultDataType(Geren_wz_diz.class);
		action.put("id", id);
		requestAsynGet(action);
	}

	// 提交添加和编辑地址
	public void tijiao(View view) {
		UiUtils.showLoadDialog(this);
		NAction action = Config.getHomeNAction();
		action.setUrl(ApiInterface.USER_ADDRESS_UPDATE);
		action.setRequestCode(2);
		// The id is sent only when editing, so an add request carries no id.
		if (id != null) {
			action.put("id", id);
		}
		action.put("username", shouhuoren_edi.getText().toString());
		action.put("detailed_address", xaingxidizhi_edi.getText().toString());
		action.put("postalcode", youzhengbianma_edi.getText().toString());
		action.put("telephone", shoujihaoma_edi.getText().toString());
		// These stay null unless a record was loaded or the picker returned.
		action.put("province", bianji_quyu_id1);
		action.put("city", bianji_quyu_id2);
		action.put("area", bianji_quyu_id3);
		requestAsynPost(action);
	}
}
