/*
 * Confirms receipt of an order: it loads the order detail from the URL passed as the Detail extra,
 * shows it, and posts the order id with the transaction password the user types. loadData always
 * runs xq, whose reply (code 1) fills the views and geren_dds. The submit button runs tijiao,
 * whose reply (code 2) is toasted and closes the screen on success. Tapping the password field
 * sends a user without a transaction password to the screen that sets one.
 */
package com.obritor.wz_geren;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Geren_wz_ddtime;
import com.obritor.bean.Geren_wz_ddxq;
import com.obritor.bean.Home;
import com.obritor.shengminghuan.R;
import com.obritor.shop.DetailsAct;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@ViewInject(R.layout.ui_wz_geren_dingdan_quer)
public class WZ_geren_dingdanquer_Activity extends PagingActivity<Geren_wz_ddtime> {
    Geren_wz_ddxq geren_dds = new Geren_wz_ddxq();
    String id;
    String detail;
    @ViewInject(R.id.order_num)
    TextView order_num;
    @ViewInject(R.id.status_text)
    TextView status_text;
    @ViewInject(R.id.img_path)
    CircularImage img_path;
    @ViewInject(R.id.goods_title)
    TextView goods_title;
    @ViewInject(R.id.goods_price)
    TextView goods_price;
    @ViewInject(R.id.goods_center)
    TextView goods_center;
    @ViewInject(R.id.zhif_mima)
    EditText zhif_mima;
    @ViewInject(value = R.id.sbmit, click = "tijiao")
    Button sbmit;

    @Override
    public void initView() {
        setTitle("确认收货");
        // Read before reshPage so the detail request it leads to carries the order id and the URL.
        id = getIntent().getStringExtra("Order_id");
        detail = getIntent().getStringExtra("Detail");
        reshPage();
        img_path.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WZ_geren_dingdanquer_Activity.this, DetailsAct.class);
                // Only Type 服务 adds the product extra; otherwise DetailsAct starts without it.
                if (getIntent().getStringExtra("Type").equals("服务")) {
                    intent.putExtra("product", new Home.PRODUCT(geren_dds.getGoods_id()));
                }
                startActivity(intent);
            }
        });

        zhif_mima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any is_set other than 1 counts as no password: a toast is shown and the setting
                // screen opens with Sb set to 显示2; with is_set 1 the tap does nothing extra.
                if (!Config.getLoginInfo().getIs_set().equals("1")) {
                    UiUtils.shortM("无交易密码，请先设置");
                    Intent intent = new Intent(WZ_geren_dingdanquer_Activity.this, WZ_geren_mimasz_Activity.class);
                    intent.putExtra("Sb", "显示2");
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public BaseAdapter getAdapter(List<Geren_wz_ddtime> mData) {
        return null;
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                // Only a good reply replaces geren_dds, so on failure the image tap still reads the
                // empty bean.
                if (bean.status == 1) {
                    geren_dds = (Geren_wz_ddxq) bean.Data();
                    order_num.setText(geren_dds.getOrder_num());
                    status_text.setText(geren_dds.getStatus_text());
                    goods_title.setText(geren_dds.getGoods_title());
                    goods_price.setText("￥" + geren_dds.getGoods_price());
                    // E.g. number 2 and order_price 100 show as 共2个 总价:￥100; unit price and total
                    // both come from the server, not computed here.
                    goods_center.setText("共" + geren_dds.getNumber() + "个 总价:￥" + geren_dds.getOrder_price());
                    ImageLoader.getInstance().displayImage(geren_dds.getImg_path(), img_path, ImageLoadOptions.getNoCacheOption());
                }
                break;
            case 2:
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    finish();
                }
                break;
        }
        super.nofityUpdate(requestCode, bean);
    }

    /**
     * Named in sbmit's ViewInject click attribute. Sends the typed text as deal_password by POST
     * even when empty, leaving success to the server's reply.
     */
    private void tijiao(View view) {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.ORDERRECEIPT2);
        action.setRequestCode(2);
        action.put("order_id", id);
        action.put("deal_password", zhif_mima.getText().toString());
        requestAsynPost(action);
    }


    /**
     * Same detail fetch as the review screen: the Detail URL, request code 1, and Geren_wz_ddxq as
     * the result type that nofityUpdate casts.
     */
    private void xq() {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getHomeNAction();
        action.setUrl(detail);
        action.setRequestCode(1);
        action.put("order_id", id);
        action.setResultDataType(Geren_wz_ddxq.class);
        requestAsynGet(action);
    }

    @Override
    public void loadData(int curPage) {
        xq();
    }
}
