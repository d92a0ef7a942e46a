/*
 * Stands in for Ping++'s payment screen (com.pingplusplus.android.PaymentActivity, reached through the
 * manifest alias <package>.wxapi.WXPayEntryActivity). It is a billing stand-in: it shows the charge's
 * amount (Ping++ charges count in fen) and a pay button, and answers unpaid: RESULT_OK with pay_result
 * "fail", whether paid or left.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class PaymentActivity extends Activity {
    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String amount = "?";
        try {
            amount = String.format("%.2f", new JSONObject(getIntent().getStringExtra(EXTRA_CHARGE)).getLong("amount") / 100.0);
        } catch (Exception e) {
        }
        LinearLayout lay = new LinearLayout(this);
        lay.setOrientation(LinearLayout.VERTICAL);
        lay.setGravity(Gravity.CENTER);
        TextView text = new TextView(this);
        text.setText("支付金额: ￥" + amount);
        Button pay = new Button(this);
        pay.setText("支付");
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lay.addView(text);
        lay.addView(pay);
        setContentView(lay);
        // This result is set before any tap, so leaving the screen also gives "fail". Ping++ gives
        // "cancel" when the user backs out.
        setResult(RESULT_OK, new Intent().putExtra("pay_result", "fail").putExtra("error_msg", "此处不支持在线支付").putExtra("extra_msg", ""));
    }
}
