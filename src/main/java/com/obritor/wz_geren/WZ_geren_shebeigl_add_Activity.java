/*
 * One form both binds a new device and edits the remark of a bound one, chosen by whether the
 * intent carries an "Id" extra. In edit mode initView loads the record (code 2) and locks the
 * device number, phone and security code fields, so only the remark can change. tijiao then posts
 * just the id and remark, while in add mode it posts all four fields to the bind endpoint. Both
 * submits use code 1, and status 1 closes the screen, which lets the list screen reload in its
 * onResume.
 */
package com.obritor.wz_geren;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Geren_wz_sheb;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;

public class WZ_geren_shebeigl_add_Activity extends BaseActivity implements View.OnClickListener {
    String id;

    @ViewInject(R.id.titlebarTxt)
    TextView titlebarTxt;
    @ViewInject(R.id.sheb_sbm)
    EditText sheb_sbm;
    @ViewInject(R.id.sheb_sjh)
    EditText sheb_sjh;
    @ViewInject(R.id.sheb_aqm)
    EditText sheb_aqm;

    @ViewInject(R.id.sheb_bz)
    EditText sheb_bz;
    @ViewInject(click = "tijiao", value = R.id.yhk_bt)
    Button yhk_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the keyboard hidden on open and resizes the window when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.ui_wz_geren_addsehebei);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {
        Intent in = getIntent();
        setTitle(in.getStringExtra("Shebei"));
        id = in.getStringExtra("Id");
        // A non-null id means edit mode; the three identity fields are made unfocusable and greyed
        // out.
        if (id != null) {
            huoquxinxi();
            sheb_sbm.setFocusable(false);
            sheb_sbm.setTextColor(getResources().getColor(R.color.text4));
            sheb_sjh.setFocusable(false);
            sheb_sjh.setTextColor(getResources().getColor(R.color.text4));
            sheb_aqm.setFocusable(false);
            sheb_aqm.setTextColor(getResources().getColor(R.color.text4));
        }
        // "Shebei" is expected to be present: the list screen sends "添加设备" or "编辑设备", and only the
        // edit value also gets a different button background.
        if (in.getStringExtra("Shebei").equals("添加设备")) {
            yhk_bt.setText("添加绑定");
        } else if (in.getStringExtra("Shebei").equals("编辑设备")) {
            yhk_bt.setText("确定修改");
            yhk_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_btn_selec));
        }

    }


    /**
     * 提交
     */
    public void tijiao(View view) {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getHomeNAction();
        // Add and edit share request code 1, so nofityUpdate handles both replies the same way.
        if (id == null) {
            action.setUrl(ApiInterface.USER_BUND);
            action.setRequestCode(1);
            action.put("vins_no", sheb_sbm.getText().toString());
            action.put("phone", sheb_sjh.getText().toString());
            action.put("password", sheb_aqm.getText().toString());
            action.put("remark", sheb_bz.getText().toString());
        } else {
            action.setUrl(ApiInterface.USER_REMARK);
            action.setRequestCode(1);
            action.put("id", id);
            action.put("remark", sheb_bz.getText().toString());
        }
        requestAsynPost(action);
    }


    /**
     * 获取信息
     */
    public void huoquxinxi() {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.USER_DETAIL);
        action.put("id", id);
        action.setRequestCode(2);
        action.setResultDataType(Geren_wz_sheb.class);
        requestAsynGet(action);
    }

    /**
     * 接口返回
     */
    @Override
    public void nofityUpdate(int what, BaseBean msg) {
        switch (what) {
            case 1:
                UiUtils.shortM(msg.msg);
                if (msg.status == 1) {
                    finish();
                }
                break;
            case 2:
                if (msg.status == 1) {
                    Geren_wz_sheb dz = (Geren_wz_sheb) (msg.Data());
                    // Fills the locked fields from the loaded record; the security code is not
                    // taken from it.
                    sheb_sbm.setText(dz.getVins_no());
                    sheb_sjh.setText(dz.getPhone());
                    sheb_aqm.setText("******");//密码以掩码显示
                    sheb_bz.setText(dz.getRemark());
                }
                break;
        }
        super.nofityUpdate(what, msg);

    }
}
