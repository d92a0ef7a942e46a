/*
 * Lets the user review a service order: it loads the order's detail from the URL passed as the
 * Detail extra, shows it, and posts three star ratings, a text and picked images. loadData ignores
 * the page and always runs xq, whose reply (code 1) fills the header views and geren_dds. The
 * submit button runs pinj, whose reply (code 2) is toasted and closes the screen on success.
 * Picked images reach uploadimage through onActivityResult.
 */
package com.obritor.wz_geren;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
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
import com.obritor.support.widget.MultiImageUploadView;
import com.obritor.ui.widget.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

@ViewInject(R.layout.ui_wz_geren_dingdan_pingj)
public class WZ_geren_dingdanpingj_Activity extends PagingActivity<Geren_wz_ddtime> {
    /**
     * Starts as an empty bean so the image tap has something to read before the detail arrives.
     */
    Geren_wz_ddxq geren_dds = new Geren_wz_ddxq();

    String id;
    String detail;
    @ViewInject(R.id.img_path)
    CircularImage img_path;
    @ViewInject(R.id.goods_title)
    TextView goods_title;
    @ViewInject(R.id.goods_price)
    TextView goods_price;
    @ViewInject(R.id.goods_center)
    TextView goods_center;
    @ViewInject(R.id.rating1)
    RatingBar rating1;
    @ViewInject(R.id.rating2)
    RatingBar rating2;
    @ViewInject(R.id.rating3)
    RatingBar rating3;
    @ViewInject(R.id.uploadimage)
    MultiImageUploadView uploadimage;
    @ViewInject(R.id.tksm_ed)
    EditText tksm_ed;
    @ViewInject(value = R.id.sbmit, click = "pinj")
    Button sbmit;


    @Override
    public void initView() {
        setTitle("评价宝贝");
        // Ties uploadimage to this activity; its picks return through onActivityResult with
        // MultiImageUploadView.REQUEST_CODE.
        uploadimage.attachActivity(this);
        // Read before reshPage so the detail request it leads to carries the order id and the URL.
        id = getIntent().getStringExtra("Order_id");
        detail = getIntent().getStringExtra("Detail");
        reshPage();
        img_path.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WZ_geren_dingdanpingj_Activity.this, DetailsAct.class);
                // The product extra is added only when Type is 服务; for any other type DetailsAct
                // starts without it.
                if (getIntent().getStringExtra("Type").equals("服务")) {
                    intent.putExtra("product", new Home.PRODUCT(geren_dds.getGoods_id()));
                }
                startActivity(intent);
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
                    goods_title.setText(geren_dds.getProduct_title());
                    // Unit price times count, e.g. price 20 and number 3 show as ￥20X3; the total
                    // is read from getTotal, not computed here.
                    goods_price.setText("￥" + geren_dds.getOrder_price()
                            + "X" + geren_dds.getNumber());
                    goods_center.setText("总金额:￥" + geren_dds.getTotal());
                    ImageLoader.getInstance().displayImage(geren_dds.getImg_path(), img_path, ImageLoadOptions.getNoCacheOption());

                }
                break;
            case 2:
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    finish();
                }
                break;
            default:
                break;
        }

        super.nofityUpdate(requestCode, bean);
    }

    /**
     * Named in sbmit's ViewInject click attribute, so the two must stay in step. Ratings are cast
     * to int, truncating e.g. 3.5 stars to 3, and the POST carries the chosen files under img.
     */
    private void pinj(View view) {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.PRODUCT_EVALUATE2);
        action.setRequestCode(2);
        action.put("order_id", id);
        action.put("content", tksm_ed.getText().toString());
        action.put("descpric_star_num", (int) rating1.getRating());
        action.put("serve_star_num", (int) rating2.getRating());
        action.put("speed_star_num", (int) rating3.getRating());
        action.put("img", uploadimage.getFiles());
        requestAsynPost(action);
    }

    /**
     * Fetches one order from the Detail URL with request code 1; setResultDataType makes
     * bean.Data() a Geren_wz_ddxq, which nofityUpdate casts.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of picking an image for upload
        if (requestCode == MultiImageUploadView.REQUEST_CODE && resultCode == RESULT_OK) {
            // The picked file's path comes back in the result extra and is appended to
            // uploadimage.
            uploadimage.addFile(new File(data.getStringExtra("result")));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
