/*
 * Wallet screen with two tabs: one cashes out the balance to a bank card, the other tops the
 * balance up. onCreate picks the tab from the "Type" extra and calls huoqu, whose balance reply
 * (code 2) fills the price and the first bank card on file. tijiao posts a cash-out (code 3) and
 * chongZhi asks the server for a charge (code 4), and nofityUpdate dispatches each reply by that
 * code. A charge reply launches an in-app payment activity whose result returns through
 * onActivityResult, where a success reloads the balance. The shared field id holds the card used
 * for cash-out and is set from the balance reply, the card picker or a code 1 reply.
 */
package com.obritor.wz_geren;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Geren_wz_yinhangk;
import com.obritor.bean.Geren_wz_yue;
import com.obritor.bean.Geren_yinhk;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.pay.PayUtils;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.utils.Utils;
import com.obritor.ui.login.FonudPwdActivity;

import java.util.ArrayList;
import java.util.List;

public class WZ_geren_qianbao_yuetx_Activity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.price)
    TextView price;

    @ViewInject(click = "onClick", value = R.id.lab1)
    TextView lab1;
    @ViewInject(click = "onClick", value = R.id.lab2)
    TextView lab2;
    @ViewInject(click = "onClick", value = R.id.item_tag)
    View item_tag;
    @ViewInject(click = "onClick", value = R.id.item_tag2)
    View item_tag2;
    @ViewInject(R.id.ye)
    LinearLayout ye;
    @ViewInject(R.id.zj)
    LinearLayout zj;
    @ViewInject(click = "onClick", value = R.id.bt)
    Button bt;
    @ViewInject(R.id.txjine)
    EditText txjine;
    @ViewInject(R.id.jymima)
    EditText jymima;
    @ViewInject(R.id.czjine)
    EditText czjine;
    @ViewInject(R.id.tilete)
    TextView tilete;
    @ViewInject(click = "onClick", value = R.id.sb)
    TextView sb;
    @ViewInject(R.id.skrname)
    TextView skrname;
    @ViewInject(R.id.yhkhao)
    TextView yhkhao;
    @ViewInject(R.id.yhname)
    TextView yhname;
    @ViewInject(click = "onClick", value = R.id.yhkxz)
    LinearLayout yhkxz;
    @ViewInject(click = "onClick", value = R.id.wjmima)
    TextView wjmima;

    @ViewInject(click = "chongZhi", value = R.id.weixin_zhifu_liner)
    View weixin_zhifu_liner;
    @ViewInject(click = "chongZhi", value = R.id.zhifubao_zhifu_liner)
    View zhifubao_zhifu_liner;
    @ViewInject(click = "chongZhi", value = R.id.zaixian_zhifu_liner)
    View zaixian_zhifu_liner;

    /**
     * Tab currently shown: "0" for cash-out, "1" for top-up; only settype writes it.
     */
    String type = "0";
    /**
     * Id of the bank card that tijiao sends as cards_id; stays null until a card comes from the
     * balance reply, the card picker result or a code 1 reply.
     */
    String id;
    /**
     * When true, the next successful balance reply returns the balance to the caller as the
     * "balance" extra and closes this screen; every successful balance reply clears it.
     */
    boolean needResult = false;
    /**
     * Top-up amount text last read by chongZhi and posted as "amount".
     */
    String total;

    PayUtils.PayInfo payinfo;
    /**
     * Request code for the payment activity, matched in onActivityResult to tell it apart from the
     * card picker's 1000.
     */
    private static final int REQUEST_CODE_PAYMENT = 12138;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the injected views are only used after
        // super.onCreate returns.
        setContentView(R.layout.ui_wz_geren_zijgl_yuetx);
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        // The launching intent is expected to carry "Type" as "0" (cash-out) or "1" (top-up); any
        // other value keeps the default type "0" and settype is not called.
        if (in.getStringExtra("Type").equals("0")) {
            settype(0);
        } else if (in.getStringExtra("Type").equals("1")) {
            settype(1);
        }
        // Loads the balance and the cards up front; the reply arrives later as code 2.
        huoqu();
        lab1.setText("余额提现");
        lab2.setText("资金充值");
        czjine.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Keeps a leading decimal point from standing alone: typing ".5" becomes "0.5".
                // The insert fires this callback again, but the text then starts with "0", so it
                // does not repeat.
                if (czjine.getText().toString().startsWith(".")) {
                    czjine.getText().insert(0, "0");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * 在线充值
     */

    public void chongZhi(View view) {
        total = czjine.getText().toString();
        // Utils.valueOf reads the text with 0.0f as its fallback; an amount under 0.01f, such as
        // 0.005, is refused before any request is made.
        if (Utils.valueOf(total, 0.0f) < 0.01f) {
            UiUtils.shortM("充值金额不能低于0.01元");
        } else {
            // Maps the tapped payment row to the channel code posted with the amount.
            String channel = null;
            switch (view.getId()) {
                case R.id.weixin_zhifu_liner:
                    channel = "wx";
                    break;
                case R.id.zhifubao_zhifu_liner:
                    channel = "alipay";
                    break;
                case R.id.zaixian_zhifu_liner:
                    channel = "upacp";
                    break;
                default:
                    break;
            }

            UiUtils.showLoadDialog(that, "正在获取充值信息...");
            // Code 4 routes the reply to the branch of nofityUpdate that opens the payment
            // activity.
            requestAsynPost(Config.getHomeNAction()
                    .setRequestCode(4)
                    .setUrl(ApiInterface.USER_RECHARGE)
                    .put("amount", total)
                    .put("channel", channel));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lab2:
                settype(1);
                break;
            case R.id.lab1:
                settype(0);
                break;
            case R.id.sb:
                // Both the add-card link (sb) and the card row (yhkxz) open the card manager with
                // request code 1000; a chosen card comes back with result code 1001.
                Intent sb = new Intent(this, WZ_geren_qianbao_yinhkgl_Activity.class);
                sb.putExtra("Bj", "点击返回");
                startActivityForResult(sb, 1000);
                break;
            case R.id.yhkxz:
                Intent in = new Intent(this, WZ_geren_qianbao_yinhkgl_Activity.class);
                in.putExtra("Bj", "点击返回");
                startActivityForResult(in, 1000);
                break;
            case R.id.bt:
                //判断是否设置
                if (bt.getText().toString().equals("去设置支付密码")) {
                    Intent in1 = new Intent(this, WZ_geren_mimasz_Activity.class);
                    in1.putExtra("Sb", "显示2");
                    startActivity(in1);
                } else {
                    tijiao();//提交提现
                }
                break;
            case R.id.wjmima:
                Intent in2 = new Intent(this, FonudPwdActivity.class);
                in2.putExtra("Bj", "交易密码");
                startActivity(in2);
                break;

            default:
                break;
        }
    }

    /**
     * Switches tabs: it shows the matching panel, highlights that tab's label and underline, and
     * clears the amount field of the tab being shown. The submit button belongs only to cash-out
     * and is hidden on the top-up tab, where the payment rows start the request.
     */
    private void settype(int position) {
        if (position == 0) {
            type = "0";
            setTitle("余额提现");
            ye.setVisibility(View.VISIBLE);
            zj.setVisibility(View.GONE);
            lab1.setTextColor(getResources().getColor(R.color.main));
            lab2.setTextColor(getResources().getColor(R.color.text3));
            item_tag.setVisibility(View.VISIBLE);
            item_tag2.setVisibility(View.INVISIBLE);
            txjine.setText("");
            jymima.setTag("");
            bt.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            type = "1";
            setTitle("资金充值");
            ye.setVisibility(View.GONE);
            zj.setVisibility(View.VISIBLE);
            lab2.setTextColor(getResources().getColor(R.color.main));
            lab1.setTextColor(getResources().getColor(R.color.text3));
            item_tag2.setVisibility(View.VISIBLE);
            item_tag.setVisibility(View.INVISIBLE);
            czjine.setText("");
            bt.setVisibility(View.GONE);
        }
    }

    private boolean isPayPasswordSet() {
        // Reads the login info's set flag; only "1" counts as a pay password being set.
        return Config.getLoginInfo().getIs_set().equals("1");
    }

    /**
     * 获取信息
     */
    public void huoqu() {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.USER_GETBALANCE);
        action.setRequestCode(2);
        // The reply is parsed into Geren_wz_yue and handled as code 2.
        action.setResultDataType(Geren_wz_yue.class);
        requestAsynGet(action);
    }

    /**
     * 提现
     */
    public void tijiao() {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.USER_USERCASH);
        // Sends the amount, pay password and selected card id as typed; the server's reply text is
        // shown under code 3.
        action.put("money", txjine.getText().toString());
        action.put("dealpassword", jymima.getText().toString());
        action.put("cards_id", id);
        action.setRequestCode(3);
        requestAsynPost(action);
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so after the user sets a pay password elsewhere the
        // field is unlocked and the button becomes a submit button. Without a password the field
        // cannot take focus and the forgot-password link is hidden.
        if (!isPayPasswordSet()) {
            jymima.setFocusable(false);
            jymima.setHint("无支付密码");
            bt.setText("去设置支付密码");
            wjmima.setVisibility(View.GONE);
        } else {
            jymima.setFocusable(true);
            jymima.setFocusableInTouchMode(true);
            jymima.setHint("请输入支付密码");
            bt.setText("提交");
            wjmima.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    /**
     * 接口返回数据
     */
    @Override
    public void nofityUpdate(int what, BaseBean msg) {
        switch (what) {
            case 1:
                // Code 1 fills the card panel from a single Geren_yinhk record and takes its id
                // for cash-out.
                Geren_yinhk yhk = (Geren_yinhk) (msg.Data());
                id = yhk.getId();
                skrname.setText(yhk.getFull_name());
                tilete.setText(yhk.getTitle());
                yhkhao.setText(yhk.getBank_no());
                yhname.setText(yhk.getOpening_bank());
                break;
            case 2:
                if (msg.status == 1) {
                    Geren_wz_yue je = (Geren_wz_yue) msg.Data();
                    List<Geren_wz_yinhangk> yinhangkmg = new ArrayList<>();
                    yinhangkmg = je.getBank_list();
                    // With no cards on file the add-card link is shown; otherwise the first card
                    // in the list is preselected for cash-out.
                    if (yinhangkmg == null || yinhangkmg.isEmpty()) {
                        sb.setVisibility(View.VISIBLE);
                    } else {
                        sb.setVisibility(View.GONE);
                        id = yinhangkmg.get(0).getId();
                        skrname.setText(yinhangkmg.get(0).getAccount_user());
                        tilete.setText(yinhangkmg.get(0).getBank());
                        yhkhao.setText(yinhangkmg.get(0).getAccount());
                        yhname.setText(yinhangkmg.get(0).getAccount_bank());
                    }
                    price.setText("￥" + je.getUser_balance());
                    if (needResult) {//需要回传到上一页面
                        Intent data = new Intent();
                        data.putExtra("balance", je.getUser_balance());
                        setResult(RESULT_OK, data);
                        finish();
                    }
                    needResult = false;
                }
                break;
            case 3:
                // The server's data text is shown whether or not the cash-out succeeded; only
                // status 1 closes the screen.
                UiUtils.shortM(msg.data);
                //提现成功后返回上一页面
                if (msg.status == 1) {
                    finish();
                }
                break;
            case 4:
                Logger.E("===>  " + msg.Data());
                // A rejected top-up shows the server's message instead of opening the payment.
                if (msg.status != 1) {
                    UiUtils.shortM(msg);
                    break;
                }

                // The charge reply goes, in its string form, to an activity in this app's own
                // package under the ".wxapi.WXPayEntryActivity" name; its outcome arrives in
                // onActivityResult under REQUEST_CODE_PAYMENT.
                Intent intent = new Intent();
                String packageName = that.getPackageName();
                ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                intent.setComponent(componentName);
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", msg.toString());
                startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                break;
        }
        super.nofityUpdate(what, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1000/1001 is the card picker's answer; its extras replace the displayed card and id and
        // hide the add-card link.
        if (requestCode == 1000 && resultCode == 1001) {

            id = data.getStringExtra("Id");
            skrname.setText(data.getStringExtra("Name"));
            tilete.setText(data.getStringExtra("Bank"));
            yhkhao.setText(data.getStringExtra("Member"));
            yhname.setText(data.getStringExtra("Account_bank"));
            sb.setVisibility(View.GONE);

        } else if (requestCode == REQUEST_CODE_PAYMENT) {
            // Only a RESULT_OK return is read for pay_result; "success", "fail" and "cancel" each
            // show a message, and any other value is ignored.
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg");
                String extraMsg = data.getExtras().getString("extra_msg");
                Logger.E(result + "  " + errorMsg + "   " + extraMsg);

                switch (result) {
                    case "success":
                        UiUtils.shortM("充值成功");
                        // Reloads so the displayed balance includes the top-up.
                        huoqu();
                        break;
                    case "fail":
                        UiUtils.shortM("充值失败");
                        break;
                    case "cancel":
                        UiUtils.shortM("操作取消");
                        break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
