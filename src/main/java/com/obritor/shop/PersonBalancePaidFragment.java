/*
 * Pays an order from the account balance inside the host activity. initView shows the intent's
 * "pay_money" and keeps "order_no". Each onResume refetches pay info (request 3) and switches the
 * submit button between set-password mode and pay mode according to Config.getLoginInfo().isSet().
 * Reply 3 writes the formatted amount back into the host intent and shows the balance, and a
 * successful submit (request 1) opens the order list and calls finish(). Because onResume runs
 * again after the password or top-up screen closes, the balance and button mode are refreshed on
 * return.
 */
package com.obritor.shop;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.JsonDeal;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseFragment;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.login.FonudPwdActivity;
import com.obritor.wz_geren.WZ_geren_dingdan_Activity;
import com.obritor.wz_geren.WZ_geren_mimasz_Activity;
import com.obritor.wz_geren.WZ_geren_qianbao_yuetx_Activity;

import org.json.JSONObject;

@ViewInject(R.layout.person_balance_paid)
public class PersonBalancePaidFragment extends BaseFragment {
    @ViewInject(R.id.payPwd)
    private EditText payPwd;
    @ViewInject(R.id.payMoney)
    private TextView payMoney;
    @ViewInject(R.id.balance)
    private TextView balance;
    @ViewInject(R.id.setPwd)
    View setPwd;
    @ViewInject(R.id.submit)
    TextView submit;
    private String order_no;

    @Override
    public void initView() {
        payMoney.setText(String.format("%s", that.getIntent().getStringExtra("pay_money")));
        order_no = that.getIntent().getStringExtra("order_no");
    }

    public void huoquxinxi() {
        // Shows the loading dialog only until the first successful load, so later refreshes on
        // resume stay quiet.
        if (!loaded)
            UiUtils.showLoadDialog(getActivity());
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.USER_PAY_INFO);
        action.put("order_id", order_no);
        action.setRequestCode(3);
        requestAsynPost(action);
    }

    /**
     * Set to true once request 3 succeeds and never reset.
     */
    boolean loaded = false;

    @Override
    public void onResume() {
        huoquxinxi();
        // Without a payment password the field is disabled and the submit button leads to setup
        // instead of payment.
        if (!Config.getLoginInfo().isSet()) {
            submit.setText("设置支付密码");
            setPwd.setVisibility(View.GONE);
            payPwd.setEnabled(false);
            payPwd.setHint("请先设置支付密码");
        } else {
            submit.setText("确认支付");
            payPwd.setHint("请输入支付密码");
            payPwd.setEnabled(true);
            setPwd.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean info) {
        switch (requestCode) {
            case 1:
                UiUtils.shortM(info);
                // The server message is shown either way; only a positive status moves on to the
                // list of all orders at tab 0.
                if (info.status > 0) {
                    Intent intent = new Intent(that, WZ_geren_dingdan_Activity.class);
                    intent.putExtra("Status", "0");//展示全部订单
                    intent.putExtra("Postion", 0);
                    startActivity(intent);
                    finish();
                }
                break;
            case 3:
                if (info.status > 0) {
                    JSONObject jobj = JsonDeal.createJsonObj(info.toString());
                    // The amount is written back into the host intent with a "¥ " prefix, so later
                    // reads of the extra get the refreshed figure; for example, pay_money "12.50"
                    // becomes "¥ 12.50".
                    that.getIntent().putExtra("pay_money", "¥ " + jobj.optString("pay_money"));
                    balance.setText(String.format("¥ %s", jobj.optString("balance")));
                    payMoney.setText(String.format("%s", that.getIntent().getStringExtra("pay_money")));
                    loaded = true;
                }
                break;
        }
    }

    @Click(R.id.addMoney)
    public void addMoney(View view) {
        Intent intent = new Intent(that, WZ_geren_qianbao_yuetx_Activity.class);
        intent.putExtra("Type", "1");
        startActivity(intent);
    }

    @Click(R.id.submit)
    public void submit(View view) {
        if (!Config.getLoginInfo().isSet()) {//是否有设置交易密码
            Intent intent = new Intent(that, WZ_geren_mimasz_Activity.class);
            intent.putExtra("Sb", "显示2");
            startActivity(intent);
            return;
        }
        String pwd = payPwd.getText().toString();
        // An empty password is stopped here, before any request is sent.
        if (EmptyDeal.isEmpy(pwd)) {
            UiUtils.shortM("支付密码为空");
            return;
        }
        UiUtils.showLoadDialog(that, "正在支付..");
        this.requestAsynPost(Config.getHomeNAction().setRequestCode(1).setUrl(ApiInterface.USER_BALANCE)
                .put("order_id", order_no)
                .put("password", pwd));

    }

    @Click(R.id.setPwd)
    public void setPwd(View view) {
        // Opens password recovery, with the trade-password label passed as "Bj".
        Intent intent = new Intent(that, FonudPwdActivity.class);
        intent.putExtra("Bj", "交易密码");
        startActivity(intent);
    }
}
