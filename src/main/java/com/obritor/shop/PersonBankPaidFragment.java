/*
 * Online-payment tab for one order. On start it fetches the amount due (request 3); the user can
 * pick a channel through OnlinePaidFragment; on submit it asks the server for a charge (request 4)
 * and passes it to WXPayEntryActivity. Both replies arrive in nofityUpdate, keyed by request code.
 * The channel choice and the payment outcome come back through onActivityResult, which the host
 * activity forwards. order_no comes from the host's intent and goes with both requests.
 */
package com.obritor.shop;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.JsonDeal;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseFragment;
import com.obritor.support.uibase.FragmentLoaderActivity;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.pay.OnlinePaidFragment;
import com.obritor.wz_geren.WZ_geren_dingdan_Activity;

/**
 * 在线支付 tab of PersonTopLabActivity: asks the server for a charge of the order in the chosen
 * channel and hands it to the payment screen (WXPayEntryActivity), then shows its answer.
 */
@ViewInject(R.layout.ui_person_bank_paid)
public class PersonBankPaidFragment extends BaseFragment {
    /**
     * The payment screen is started with this code, and onActivityResult reads its outcome only
     * under it.
     */
    private static final int REQUEST_CODE_PAYMENT = 12138;
    /**
     * Only results carrying this request code change the channel.
     */
    private static final int REQUEST_PAY_METHOD = 2;
    /** Channels of OnlinePaidFragment's rows 0 (微信支付) and 1 (支付宝). */
    static final String[] CHANNELS = {"wx", "alipay"};

    @ViewInject(R.id.payMoney)
    TextView payMoney;
    @ViewInject(R.id.method_name)
    TextView method_name;
    @ViewInject(R.id.pay_result)
    TextView pay_result;
    String order_no;
    /**
     * Starts as wx to match the 微信支付 label set in initView; the two must change together.
     */
    String channel = CHANNELS[0];

    @Override
    public void initView() {
        order_no = that.getIntent().getStringExtra("order_no");
        // Shows pay_money from the intent until the reply to request 3 replaces it with the
        // server's amount prefixed by ¥.
        payMoney.setText(String.format("%s", that.getIntent().getCharSequenceExtra("pay_money")));
        method_name.setText("微信支付");
        UiUtils.showLoadDialog(that);
        requestAsynPost(Config.getHomeNAction().setRequestCode(3).setUrl(ApiInterface.USER_PAY_INFO)
                .put("order_id", order_no));
    }

    @Click(R.id.pay_method)
    public void pay_method(View v) {
        // The result comes to the host activity, which passes it on to this fragment.
        FragmentLoaderActivity.startFragment(that, "选择支付方式", OnlinePaidFragment.class);
    }

    @Click(R.id.submit)
    public void submit(View v) {
        UiUtils.showLoadDialog(that, "正在支付..");
        requestAsynPost(Config.getHomeNAction().setRequestCode(4).setUrl(ApiInterface.API_USER_PAY)
                .put("order_id", order_no)
                .put("channel", channel));
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 3:
                // A failed lookup leaves the intent's amount on screen and shows no message.
                if (bean.status > 0)
                    payMoney.setText("¥ " + JsonDeal.createJsonObj(bean.toString()).optString("pay_money"));
                break;
            case 4:
                if (bean.status <= 0) {
                    UiUtils.shortM(bean);
                    return;
                }
                // The reply's data is the charge for the payment screen.
                Intent intent = new Intent();
                String packageName = that.getPackageName();
                intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity"));
                // The whole reply, in its string form, goes in as the charge extra.
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", bean.toString());
                that.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the choice screen closes without setting a result, and the channel
        // then stays as it was.
        if (requestCode == REQUEST_PAY_METHOD && data != null) {
            // A missing PAY_METHOD reads as 0, which is wx. Example: 1 picks alipay; 2 is past the
            // two channels, so the host switches to its first tab and the old channel is kept.
            int method = data.getIntExtra("PAY_METHOD", 0);
            // 余额支付 is the other tab of the host.
            if (method >= CHANNELS.length) {
                ((PersonTopLabActivity) that).select(0);
                return;
            }
            channel = CHANNELS[method];
            method_name.setText(data.getStringExtra("PAY_METHOD_NAME"));
        } else if (requestCode == REQUEST_CODE_PAYMENT && resultCode == android.app.Activity.RESULT_OK && data != null) {
            String result = data.getStringExtra("pay_result");
            String errorMsg = data.getStringExtra("error_msg");
            pay_result.setVisibility(View.VISIBLE);
            // Only success leaves the screen: it opens the order list with Status "0" and Postion
            // 0 and finishes this one. Cancel and failure stay here with a message.
            if ("success".equals(result)) {
                UiUtils.shortM("支付成功");
                Intent intent = new Intent(that, WZ_geren_dingdan_Activity.class);
                intent.putExtra("Status", "0");
                intent.putExtra("Postion", 0);
                startActivity(intent);
                finish();
            } else if ("cancel".equals(result)) {
                pay_result.setText("支付已取消");
            } else {
                // Example: error_msg "timeout" shows 支付失败: timeout; a null or empty one shows 支付失败
                // alone.
                pay_result.setText("支付失败" + (errorMsg == null || errorMsg.length() == 0 ? "" : ": " + errorMsg));
            }
        }
    }
}
