/*
 * Shows one order's detail. initView reads the Order_id and Detail extras, and loadData sends xq's
 * GET to the Detail URL with that order id. On a status-1 reply nofityUpdate copies contact, order
 * and goods fields into the header views, loads the goods image, and hands the order's access list
 * of status entries with times to the pull list through setDataToView, then turns pulling off. The
 * adapter from getAdapter draws each row from geren_dds. Tapping the goods image opens DetailsAct,
 * with a product built from goods_id for "服务" orders.
 */
package com.obritor.wz_geren;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obritor.base.Config;
import com.obritor.bean.Geren_wz_ddtime;
import com.obritor.bean.Geren_wz_ddxq;
import com.obritor.bean.Home;
import com.obritor.shengminghuan.R;
import com.obritor.shop.DetailsAct;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.List;

@ViewInject(R.layout.ui_wz_geren_dingdanxq)
public class WZ_geren_dingdanxq_Activity extends PagingActivity<Geren_wz_ddtime> {
    @ViewInject(R.id.list)
    PullToRefreshListView time_liebiao;
    @ViewInject(R.id.username)
    TextView username;
    @ViewInject(R.id.telephone)
    TextView telephone;
    @ViewInject(R.id.address)
    TextView address;
    @ViewInject(R.id.order_num)
    TextView order_num;
    @ViewInject(R.id.status_text)
    TextView status_text;
    @ViewInject(R.id.goods_title)
    TextView goods_title;
    @ViewInject(R.id.goods_price)
    TextView goods_price;
    @ViewInject(R.id.dingdans_price)
    TextView dingdans_price;
    @ViewInject(R.id.img_path)
    CircularImage img_path;
    /**
     * Starts empty so the image click handler can read goods_id even before the detail reply
     * arrives.
     */
    Geren_wz_ddxq geren_dds = new Geren_wz_ddxq();
    String id, detail;

    @Override
    public void initView() {
        setPullListener(time_liebiao);
        setTitle("订单详情");

        id = getIntent().getStringExtra("Order_id");
        detail = getIntent().getStringExtra("Detail");
        reshPage();
        img_path.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(WZ_geren_dingdanxq_Activity.this, DetailsAct.class);
                // Only service orders pass a product extra; other types open DetailsAct with no
                // extras.
                if (getIntent().getStringExtra("Type").equals("服务")) {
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
                    username.setText(geren_dds.getUsername());
                    telephone.setText(geren_dds.getTelephone());
                    address.setText(geren_dds.getAddress());
                    order_num.setText(geren_dds.getOrder_num());
                    status_text.setText(geren_dds.getStatus_text());
                    goods_title.setText(geren_dds.getGoods_title());
                    // Unit price and count, for example goods_price 12.5 and number 2 give "￥12.5
                    // X 2".
                    goods_price.setText("￥" + geren_dds.getGoods_price() + " X " + geren_dds.getNumber());

                    dingdans_price.setText("总价:￥" + geren_dds.getOrder_price());


                    ImageLoader.getInstance().displayImage(geren_dds.getImg_path(), img_path, ImageLoadOptions.getNoCacheOption());
                    // The access list becomes the adapter's data, which fillView relies on when it
                    // reads geren_dds.getAccess() by row position.
                    setDataToView(geren_dds.getAccess(), time_liebiao.getRefreshableView());
                    // Pulling is turned off once the list is filled, because the whole access list
                    // arrives in this one reply and there is no further page to load.
                    time_liebiao.setMode(PullToRefreshBase.Mode.DISABLED);

                }
                break;
            case 0x02:
                UiUtils.shortM(bean.msg);
                // On status 1 the detail is reloaded so the header and list show the change.
                if (bean.status == 1) {
                    reshPage();
                }
                break;
            case 0x03:
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    reshPage();
                }
                break;
        }
        super.nofityUpdate(requestCode, bean);
    }

    private void del(String id) {
    }

    private void def(String id) {
    }

    /**
     * The reply's data is parsed into one Geren_wz_ddxq, which nofityUpdate casts back from
     * bean.Data().
     */
    private void xq() {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getHomeNAction();
        action.setUrl(detail);
        action.setRequestCode(0x01);
        action.put("order_id", id);
        action.setResultDataType(Geren_wz_ddxq.class);
        requestAsynGet(action);
    }

    @Override
    public void loadData(int curPage) {
        // curPage is ignored; every load fetches the whole order detail.
        xq();
    }


    @Override
    public BaseAdapter getAdapter(List mData) {
        return new ViewHolderAdapter<Geren_wz_ddtime>(this, mData, R.layout.item_wz_geren_dingdantime) {

            @Override
            public void fillView(ViewHodler holder, Geren_wz_ddtime mItem,
                                 int position) {
                // Rows read from geren_dds.getAccess() rather than mItem. This relies on the
                // adapter list being that same access list, set in nofityUpdate.
                holder.setText(R.id.status, geren_dds.getAccess().get(position).getStatus());
                holder.setText(R.id.add_time, geren_dds.getAccess().get(position).getAdd_time());
            }
        };
    }
}
