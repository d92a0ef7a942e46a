/*
 * Bottom dialog for choosing how many of one product to buy. The constructor builds the view at
 * once, and show must come before any click, because close and buy_now dismiss the dialog that
 * show creates. Minus and plus keep the count between 1 and the stock. buy_now passes the count to
 * DetailsAct.buyProduct only when the host is a DetailsAct.
 */
package com.obritor.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.base.Config;
import com.obritor.bean.Home;
import com.obritor.shengminghuan.R;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.utils.Utils;
import com.obritor.ui.login.LoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 选择商品数量: a bottom dialog that buys the product at once (through DetailsAct.buyProduct,
 * which adds it and opens the order confirmation).
 */
public class ProductSel implements View.OnClickListener {

    private Dialog dialog;
    View dialogView;
    private Activity mAct;
    Home.PRODUCT product;
    TextView num;
    /**
     * Upper bound of the count. It stays 0 when the product is null, so plus then only shows 库存不足.
     */
    int max;

    /**
     * True when nobody is logged in; the login screen is then opened over the current one.
     */
    public static boolean showGoLogin(Activity act) {
        if (Config.getLoginInfo().isValid())
            return false;
        UiUtils.shortM("请先登录");
        Intent intent = new Intent(act, LoginActivity.class);
        intent.putExtra("isReLogin", true);
        act.startActivity(intent);
        return true;
    }

    public ProductSel(Activity act, Home.PRODUCT product) {
        mAct = act;
        this.product = product;
        createDialogView();
    }

    public View createDialogView() {
        // Inflated with no parent because the dialog, not a layout, will hold it.
        dialogView = LayoutInflater.from(mAct).inflate(R.layout.ui_product_sel, null);
        num = (TextView) dialogView.findViewById(R.id.num);
        int[] ids = {R.id.close, R.id.minus, R.id.plus, R.id.buy_now};
        for (int id : ids)
            dialogView.findViewById(id).setOnClickListener(this);
        // The product is null until DetailsAct has its details; the dialog then shows no info.
        if (product != null) {
            ((TextView) dialogView.findViewById(R.id.title)).setText(product.title);
            ((TextView) dialogView.findViewById(R.id.price)).setText("¥" + product.price);
            // A missing or unreadable stock puts no upper bound on the number.
            max = product.stock == null ? Integer.MAX_VALUE : (int) Utils.valueOf(product.stock, Integer.MAX_VALUE);
            ((TextView) dialogView.findViewById(R.id.stock)).setText(product.stock == null ? "" : "库存" + product.stock + "件");
            ImageLoader.getInstance().displayImage(product.getPath(), (ImageView) dialogView.findViewById(R.id.img),
                    ImageLoadOptions.getDefaultOption());
        }
        return dialogView;
    }

    public Dialog show() {
        // Each call builds a new dialog and keeps only the latest, which close and buy_now
        // dismiss.
        return dialog = UiUtils.createDialog(mAct, dialogView, R.style.bottomInWindowAnim, true);
    }

    int getNum() {
        // The count lives only as the text of num and is parsed back on every click.
        return Utils.valueOf(num.getText().toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dialog.dismiss();
                break;
            case R.id.minus:
                // The count never goes below 1: minus at 1 does nothing.
                if (getNum() > 1)
                    num.setText(String.valueOf(getNum() - 1));
                break;
            case R.id.plus:
                // Example: stock "3" gives max 3, so plus at 3 shows 库存不足 and the count stays 3.
                if (getNum() < max)
                    num.setText(String.valueOf(getNum() + 1));
                else
                    UiUtils.shortM("库存不足");
                break;
            case R.id.buy_now:
                // With no product the dialog stays open and nothing is bought.
                if (product == null)
                    return;
                dialog.dismiss();
                // Any other host only sees the dialog close.
                if (mAct instanceof DetailsAct)
                    ((DetailsAct) mAct).buyProduct(getNum());
                break;
        }
    }
}
