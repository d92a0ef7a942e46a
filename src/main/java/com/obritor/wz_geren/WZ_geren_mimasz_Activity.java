/*
 * Lets the user change either the login password or the payment password from one form with two
 * tabs. The field type holds the selected tab, "0" for login and "1" for payment, and only settype
 * writes it. onCreate picks a tab by simulating a click chosen by the "Sb" extra. The submit
 * button sends uptd or updatePayPassword according to type, and both post to the same endpoint
 * with different request codes. nofityUpdate handles the replies: code 1 sends the user back to
 * login, and code 2 records that a payment password now exists and closes the screen.
 */
package com.obritor.wz_geren;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.MyApplication;
import com.obritor.bean.LoginInfo;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.MainActivity;
import com.obritor.ui.login.LoginActivity;

/**
 * 安全设置
 */
public class WZ_geren_mimasz_Activity extends BaseActivity implements View.OnClickListener {

    @ViewInject(click = "onClick", value = R.id.lab1)
    TextView lab1;
    @ViewInject(click = "onClick", value = R.id.lab2)
    TextView lab2;
    @ViewInject(R.id.oldPwd)
    EditText oldPwd;
    @ViewInject(R.id.newPwd)
    EditText newPwd;
    @ViewInject(R.id.secondNewPwd)
    EditText secondNewPwd;
    @ViewInject(click = "onClick", value = R.id.zhanghgl_bt)
    Button zhanghgl_bt;
    @ViewInject(click = "onClick", value = R.id.item_tag)
    View item_tag;
    @ViewInject(click = "onClick", value = R.id.item_tag2)
    View item_tag2;
    @ViewInject(R.id.oldLin)
    LinearLayout oldLin;


    /**
     * Sent as the "type" request parameter and used to choose which submit method runs; only "0"
     * and "1" are acted on.
     */
    String type = "0";//0修改密码  1修改支付密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_wz_geren_zhanghgl_anqsz);
        super.onCreate(savedInstanceState);
        setTitle("安全设置");
        // "显示1" selects the login tab and "显示2" the payment tab through performClick, so onClick's
        // tab setup runs. Any other value leaves type "0" with neither tab styled.
        if (getIntent().getStringExtra("Sb").equals("显示1"))
            lab1.performClick();
        else if (getIntent().getStringExtra("Sb").equals("显示2")) {
            lab2.performClick();
            //未设置的话,让旧密码隐藏
            if (isPasswordSet())
                oldLin.setVisibility(View.VISIBLE);
            else
                oldLin.setVisibility(View.GONE);
        }
    }


    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {

        switch (requestCode) {
            case 1:
                // On success closeAllActivity is called and LoginActivity is opened, so the user
                // has to sign in again with the new password.
                if (bean.status == 1) {
                    UiUtils.shortM("修改成功,请重新登录");
                    MyApplication.getInstance().closeAllActivity(MainActivity.class);
                    MyApplication.getInstance().startAct(LoginActivity.class);
                } else {
                    UiUtils.shortM(bean.msg);
                }

                break;
            case 2:
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    // Marks the payment password as set in the stored login info, so isPasswordSet
                    // returns true from now on. The old-password row is then shown and its value
                    // sent.
                    LoginInfo loginInfo = Config.getLoginInfo();
                    loginInfo.setIs_set("1");
                    Config.putLoginInfo(loginInfo);
                    finish();
                }
                break;

        }
        // The base class handling runs after the per-code handling, for every request code.
        super.nofityUpdate(requestCode, bean);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lab2:// 支付密码
                // On the payment tab the old-password row is shown only once a payment password
                // exists, since a first-time setup has no old one to give.
                settype(1);
                //未设置的话,让旧密码隐藏
                if (isPasswordSet())
                    oldLin.setVisibility(View.VISIBLE);
                else
                    oldLin.setVisibility(View.GONE);
                break;
            case R.id.lab1:// 登录密码
                // A login password always exists, so the old-password row is always shown on this
                // tab.
                oldLin.setVisibility(View.VISIBLE);

                settype(0);
                break;

            case R.id.zhanghgl_bt:
                // These are two separate checks, but type holds a single value, so at most one
                // request is sent per click.
                if (type.equals("0")) {

                    uptd();
                }
                if (type.equals("1")) {
                    updatePayPassword();
                }
                break;
        }

    }

    /**
     * 设置标签型切换
     *
     * @param left
     */
    private void settype(int left) {
        // Switching tabs also clears all three fields, so text typed for one password is never
        // submitted for the other. Values other than 0 and 1 change nothing.
        if (left == 0) {
            type = "0";
            lab1.setTextColor(getResources().getColor(R.color.main));
            lab2.setTextColor(getResources().getColor(R.color.text3));
            item_tag.setVisibility(View.VISIBLE);
            item_tag2.setVisibility(View.INVISIBLE);
            oldPwd.setText("");
            newPwd.setText("");
            secondNewPwd.setText("");


        } else if (left == 1) {
            type = "1";

            lab2.setTextColor(getResources().getColor(R.color.main));
            lab1.setTextColor(getResources().getColor(R.color.text3));
            item_tag2.setVisibility(View.VISIBLE);
            item_tag.setVisibility(View.INVISIBLE);
            oldPwd.setText("");
            newPwd.setText("");
            secondNewPwd.setText("");
        }
    }

    private void uptd() {


        // Only the new and confirm fields are compared on the device, so two empty fields pass
        // this check.
        if (newPwd.getText().toString().equals(secondNewPwd.getText().toString())) {
            UiUtils.showLoadDialog(this);
            NAction action = Config.getHomeNAction();
            action.setUrl(ApiInterface.USER_PASSWORD);
            action.setRequestCode(1);
            action.put("type", type);
            action.put("oldpassword", oldPwd.getText().toString());
            action.put("password", newPwd.getText().toString());
            action.put("confirm", secondNewPwd.getText().toString());
            // The mobile parameter comes from the username in the stored login info.
            action.put("mobile", Config.getLoginInfo().getUsername());
            requestAsynPost(action);
        } else {
            UiUtils.shortM("2次输入密码的不相同");
        }
    }

    /*设置支付密码*/
    private void updatePayPassword() {


        if (newPwd.getText().toString().equals(secondNewPwd.getText().toString())) {
            UiUtils.showLoadDialog(this);
            NAction action = Config.getHomeNAction();
            action.setUrl(ApiInterface.USER_PASSWORD);
            action.setRequestCode(2);
            action.put("type", type);
            // The oldpassword key is left out entirely when no payment password is set, which
            // matches the hidden old-password row.
            if (isPasswordSet())
                action.put("oldpassword", oldPwd.getText().toString());
            action.put("password", newPwd.getText().toString());
            action.put("confirm", secondNewPwd.getText().toString());
            action.put("mobile", Config.getLoginInfo().getUsername());
            requestAsynPost(action);
        } else {
            UiUtils.shortM("2次输入密码的不相同");
        }
    }
    /*检测支付密码是否设置*/

    private boolean isPasswordSet() {
        // Any value of getIs_set() other than "1" counts as not set.
        return Config.getLoginInfo().getIs_set().equals("1");
    }
}
