/*
 * Lets a user file an after-sales request for one order. initView reads the Order_id, Detail and
 * Type extras, and loadData sends xq's GET to the Detail URL; its reply fills the goods summary.
 * Tapping tuik_yuany runs huoqu, whose reply opens a popup of refund reasons, and picking one
 * stores its id in tkid. Tapping sbmit runs shenq, which posts the order id, the typed
 * description, tkid and the images held by uploadimage. Each request carries its own code (0x01
 * detail, 0x02 reasons, 0x03 submit), and nofityUpdate branches on that code when the reply
 * arrives.
 */
package com.obritor.wz_geren;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Geren_wz_ddtime;
import com.obritor.bean.Geren_wz_ddxq;
import com.obritor.bean.Home;
import com.obritor.bean.Lay_yinhk;
import com.obritor.shengminghuan.R;
import com.obritor.shop.DetailsAct;
import com.obritor.support.adapter.Pop_Adapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.widget.MultiImageUploadView;
import com.obritor.ui.widget.CircularImage;
import com.obritor.ui.widget.PopList;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@ViewInject(R.layout.ui_wz_geren_dingdan_shouh)
public class WZ_geren_dingdanshouh_Activity extends PagingActivity<Geren_wz_ddtime> {
    @ViewInject(R.id.img_path)
    CircularImage img_path;
    @ViewInject(R.id.goods_title)
    TextView goods_title;
    @ViewInject(R.id.goods_price)
    TextView goods_price;
    @ViewInject(R.id.goods_center)
    TextView goods_center;
    @ViewInject(R.id.uploadimage)
    MultiImageUploadView uploadimage;
    @ViewInject(R.id.xq_wz)
    TextView xq_wz;
    @ViewInject(click = "huoqu", value = R.id.tuik_yuany)
    TextView tuik_yuany;
    @ViewInject(click = "shenq", value = R.id.sbmit)
    Button sbmit;
    @ViewInject(R.id.tksm_ed)
    EditText tksm_ed;
    Pop_Adapter filter1Adapter;
    PopList pop1;
    /**
     * Replaced by every reasons reply; the popup's click listener indexes into this field by row
     * position.
     */
    List<Lay_yinhk> yuanyin = new ArrayList<>();
    /**
     * Starts as an empty bean so the image click handler has an object to read before the detail
     * reply arrives.
     */
    Geren_wz_ddxq geren_dds = new Geren_wz_ddxq();
    /**
     * id is the order id sent with every request, detail is the URL xq calls, and tkid is the
     * chosen reason id, which stays null until a row in the popup is tapped.
     */
    String id, detail, tkid;

    @Override
    public void initView() {
        setTitle("售后申请");
        uploadimage.attachActivity(this);
        id = getIntent().getStringExtra("Order_id");
        detail = getIntent().getStringExtra("Detail");
        // Only a "服务" order changes this label; any other type keeps the text set in the layout.
        if (getIntent().getStringExtra("Type").equals("服务")) {
            xq_wz.setText("服务详情");
        }
        // The reload comes after id and detail are read, because xq, which loadData calls, sends
        // both.
        reshPage();
        img_path.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(WZ_geren_dingdanshouh_Activity.this, DetailsAct.class);
                if (getIntent().getStringExtra("Type").equals("服务")) {
                    // Only service orders get a product extra, built from the goods_id of the
                    // loaded detail; other types open DetailsAct with no extras.
                    intent.putExtra("product", new Home.PRODUCT(geren_dds.getGoods_id()));
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 0x01:
                // Only a good reply replaces geren_dds, so on failure the image tap still reads the
                // empty bean.
                if (bean.status == 1) {
                    geren_dds = (Geren_wz_ddxq) bean.Data();
                    goods_title.setText(geren_dds.getGoods_title());
                    // Unit price times count, for example price 12.5 and num 2 give "￥12.5X2".
                    goods_price.setText("￥" + geren_dds.getPrice() + "X" + geren_dds.getNum());
                    goods_center.setText("总金额:￥" + geren_dds.getMoney());
                    ImageLoader.getInstance().displayImage(geren_dds.getImg_path(), img_path, ImageLoadOptions.getNoCacheOption());
                }
                break;
            case 0x02:
                yuanyin = (List<Lay_yinhk>) bean.Data();
                // The popup and its adapter are built on the first reasons reply only; later taps
                // reuse them and just show the popup again.
                if (pop1 == null) {
                    pop1 = new PopList(PopList.inflate(this, R.layout.lay_sclllist));
                    pop1.setAdapter(filter1Adapter = new Pop_Adapter(this, yuanyin));
                }
                // Drops the list below the reason field, offset one pixel down; the click listener
                // is set again on each reply.
                pop1.showAsDropDown(tuik_yuany, 0, 1);
                pop1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped row's id becomes tkid for shenq, its title replaces the
                        // field's text, and the adapter marks that row as selected.
                        tkid = yuanyin.get(position).getId();
                        tuik_yuany.setText(yuanyin.get(position).getTitle());
                        filter1Adapter.setSeclection(position);
                    }
                });
                break;
            case 0x03:
                // The server message is shown whether or not the submit succeeded; only status 1
                // closes the screen, so after a failure the typed text and picked images stay for
                // another try.
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    finish();
                }
                break;
        }
        super.nofityUpdate(requestCode, bean);
    }

    //获取理由
    private void huoqu(View v) {
        UiUtils.showLoadDialog(this);

        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.REFUND_REASON);
        action.setRequestCode(0x02);
        action.setTypeToken(new TypeToken<List<Lay_yinhk>>() {
        });
        // A plain GET with no parameters; the type token makes the reply's data a List<Lay_yinhk>.
        requestAsynGet(action);
    }

    private void shenq(View v) {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.REFUND_APPLICATION2);
        action.setRequestCode(0x03);
        action.put("order_id", id);
        action.put("description", tksm_ed.getText().toString());
        // result_content carries the chosen reason id, which is null if no reason was picked.
        action.put("result_content", tkid);
        action.put("img", uploadimage.getFiles());
        // Sent as a POST, unlike the detail and reasons requests, which are GETs.
        requestAsynPost(action);
    }

    private void xq() {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getHomeNAction();
        // The endpoint comes from the Detail extra rather than ApiInterface, so the opening screen
        // decides which detail URL is called.
        action.setUrl(detail);
        action.setRequestCode(0x01);
        action.put("order_id", id);
        action.setResultDataType(Geren_wz_ddxq.class);
        requestAsynGet(action);
    }

    @Override
    public void loadData(int curPage) {
        // curPage is ignored; every load fetches the whole order detail once.
        xq();
    }

    @Override
    public BaseAdapter getAdapter(List<Geren_wz_ddtime> mData) {
        return null;
    }

    @SuppressWarnings("incomplete-switch")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // The result of the image picker; its "result" extra is the path of the chosen file.
            case MultiImageUploadView.REQUEST_CODE:
                // Only a confirmed pick adds a file; a cancelled picker leaves the current image
                // set unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    uploadimage.addFile(new File(data.getStringExtra("result")));
                }
                break;


        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
