/*
 * Edits invoice choices and hands them back to the calling screen through setResult. The radio
 * group hides or shows the detail section. An incoming invoice of "1" shows that section and fills
 * in the title and content. submit returns "1" only when the detail section is on screen,
 * otherwise "0", along with the current title and content text.
 */
package com.obritor.shop;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.Logger;

@ViewInject(R.layout.ui_invoice_)
public class InvoiceAct extends BaseActivity {
    @ViewInject(R.id.radios)
    RadioGroup radios;
    @ViewInject(R.id.invoice_type)
    View invoice_type_txt;
    @ViewInject(R.id.invoice_title)
    TextView invoice_title_txt;
    @ViewInject(R.id.invoice_content)
    TextView invoice_content_txt;
    /**
     * invoice's "0" is overwritten by the extra in initView and becomes null when the extra is
     * missing, which the check below handles.
     */
    String invoice_type, invoice_rise, invoice_content, invoice = "0";
    @ViewInject(R.id.mingxi_lay)
    View mingxi_lay;

    @Override
    protected void initView() {
        setTitle("发票信息");
        radios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio1) {
                    mingxi_lay.setVisibility(View.GONE);

                } else if (checkedId == R.id.radio2) {
                    mingxi_lay.setVisibility(View.VISIBLE);
                }
            }
        });
        invoice = getIntent().getStringExtra("invoice");
        // Only an explicit "1" prefills; null or any other value leaves the form as laid out.
        if (invoice != null && invoice.equals("1")) {
            mingxi_lay.setVisibility(View.VISIBLE);
            invoice_type = getIntent().getStringExtra("invoice_type");
            invoice_title_txt.setText(getIntent().getStringExtra("invoice_rise"));
            invoice_content_txt.setText(getIntent().getStringExtra("invoice_content"));
            Logger.E(invoice_title_txt + "");
        }


    }

    @Click(R.id.submit)
    public void submit(View view) {
        Intent intent = new Intent();
        // isShown is true only when the section and all its parents are visible, so the checked
        // radio or the prefill decides the result.
        intent.putExtra("invoice", mingxi_lay.isShown() ? "1" : "0");
        // invoice_type is always returned as "0", whatever was passed in.
        intent.putExtra("invoice_type", "0");
        intent.putExtra("invoice_rise", invoice_title_txt.getText().toString());
        intent.putExtra("invoice_content", invoice_content_txt.getText().toString());
        setResult(RESULT_OK, intent);
        finish();

    }


}
