/*
 * Shows a fixed list of three payment methods and, when a row is tapped, hands the chosen row's
 * index and label back to the hosting activity as its result, then closes. Row order in pays is
 * the contract: the adapter shows the same array through Arrays.asList, so list position and pays
 * index always agree.
 */
package com.obritor.ui.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseFragment;

import java.util.Arrays;

public class OnlinePaidFragment extends BaseFragment {

    /**
     * Plain holder for one row; Icon is a drawable resource id passed to the row's image view.
     */
    public static class PayMethod {
        public PayMethod() {
        }

        public PayMethod(int icon, String name, String description) {
            Icon = icon;
            this.name = name;
            this.description = description;
        }

        public int Icon;
        public String name, description;
    }


    /**
     * Indices 0, 1 and 2 are what callers receive as PAY_METHOD, so reordering or inserting
     * entries changes the meaning of results already handled elsewhere.
     */
    PayMethod[] pays = {new PayMethod(R.drawable.wechat_pay_icon, "微信支付", "微信安全支付"),
            new PayMethod(R.drawable.alipay_icon, "支付宝", "支付宝安全支付"),
            new PayMethod(R.drawable.blance, "余额支付", "余额支付,方便快捷")};

    /**
     * The click handler is named by the string "itemClick", so renaming that method needs this
     * value changed too.
     */
    @ViewInject(value = R.id.listview, itemClick = "itemClick")
    ListView listView;

    @Override
    public int getViewId() {
        return R.layout.ui_onlinepaid;
    }

    @Override
    public void initView() {
        // Runs after listView has been injected; the adapter is an anonymous subclass that fills
        // each row from its PayMethod.
        listView.setAdapter(new ViewHolderAdapter<PayMethod>(mAct, Arrays.asList(pays), R.layout.item_online_method) {

            @Override
            public void fillView(ViewHodler holder, PayMethod obj, int pos) {
                holder.setImageResourse(R.id.icon, obj.Icon);
                holder.setText(R.id.name, obj.name);
                holder.setText(R.id.info, obj.description);
            }

        });
    }

    public void itemClick(AdapterView<?> parent, View view, int pos,
                          long id) {
        Intent intent = new Intent();
        intent.putExtra("PAY_METHOD", pos);
        // Appending "" turns a null name into the text "null" instead of putting a null extra.
        intent.putExtra("PAY_METHOD_NAME", pays[pos].name + "");
        // The position goes in the PAY_METHOD extra; RESULT_OK tells a pick, the first row's
        // included, apart from backing out.
        mAct.setResult(Activity.RESULT_OK, intent);
        // The result is set before closing, so the caller receives it when this screen goes away.
        finish();
    }
}
