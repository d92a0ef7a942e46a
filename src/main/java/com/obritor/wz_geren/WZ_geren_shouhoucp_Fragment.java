/*
 * Lists the user's product after-sales orders in a list that can be pulled from both ends, and
 * lets the user cancel one. loadData sends a paged GET request with request code 1. nofityUpdate
 * then passes the returned list to the paging base through setDataToView and attaches a row click
 * that opens the order detail screen for products. Each row's cancel control opens a confirmation
 * dialog whose confirm button calls del, which sends request code 2; a successful reply reloads
 * the page. The page is also reloaded each time the fragment resumes or becomes visible again.
 */
package com.obritor.wz_geren;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Geren_wz_ddcp;
import com.obritor.shengminghuan.R;
import com.obritor.shop.DetailsAct;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingFragment;
import com.obritor.support.utils.UiUtils;
import com.google.gson.reflect.TypeToken;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@ViewInject(R.layout.ui_wz_geren_shouhous_cp)
public class WZ_geren_shouhoucp_Fragment extends PagingFragment<Geren_wz_ddcp> {
    @ViewInject(R.id.list)
    PullToRefreshListView dingdan_liebiao;

    /**
     * Holds the last list returned with status 1. The row click listener reads the base class's
     * mData instead, so clicks are matched against what the adapter shows.
     */
    List<Geren_wz_ddcp> geren_dds = new ArrayList<>();
    /**
     * One field shared by every row's cancel dialog. Each tap on a cancel control replaces it, and
     * the dialog's buttons dismiss whichever dialog the field holds when they are pressed.
     */
    Dialog dialog;

    @Override
    public void initView() {
        setPullListener(dingdan_liebiao);
        // Mode.BOTH lets the list be pulled from the top and from the bottom; the pull events go
        // to the listener registered just before.
        dingdan_liebiao.setMode(PullToRefreshBase.Mode.BOTH);
        UiUtils.addEmptyView(getActivity(), dingdan_liebiao.getRefreshableView(), "暂无产品信息");

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only becoming visible triggers a reload; hiding the fragment sends no request.
        if (!hidden) {
            reshPage();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void loadData(int curPage) {
        // A load dialog is shown before each request; this class never closes it itself.
        UiUtils.showLoadDialog(getActivity());
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.PRODUCTLISTS);
        action.setRequestCode(1);
        // The status filter is sent unchanged, together with the page number p.
        action.put("status", "60-70");
        action.put("p", curPage);
        // The anonymous TypeToken subclass keeps the generic type List<Geren_wz_ddcp> at runtime,
        // which Gson needs to parse the reply into a typed list.
        action.setTypeToken(new TypeToken<List<Geren_wz_ddcp>>() {
        });
        requestAsynGet(action);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                // Only a status of 1 replaces the rows. Any other status leaves the current rows
                // in place and just passes the reply on to the base class.
                if (bean.status == 1) {
                    geren_dds = (List<Geren_wz_ddcp>) bean.Data();
                    setDataToView(geren_dds, dingdan_liebiao.getRefreshableView());
                    // A new listener is set after every successful load, replacing the previous
                    // one.
                    dingdan_liebiao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent it = new Intent(getActivity(), WZ_geren_dingdanxq_Activity.class);
                            // The clicked position is one higher than the data index, so it is
                            // shifted back before mData is read. The detail screen receives the
                            // order id, the product detail endpoint and the product type label.
                            it.putExtra("Order_id", mData.get(position - 1).getIds());
                            it.putExtra("Detail", ApiInterface.ORDERDETAIL2);
                            it.putExtra("Type", "产品");
                            startActivity(it);
                        }
                    });
                }
                break;
            // Codes 2 and 3 show the server message whatever the status, and reload the page only
            // on status 1.
            case 2://取消订单
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    reshPage();
                }
                break;
            case 3:
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    reshPage();
                }
                break;
        }
        // The base class receives every reply after the switch, including codes not handled here.
        super.nofityUpdate(requestCode, bean);
    }

    @Override
    public BaseAdapter getAdapter(List mData) {
        // Rows use the shared after-sales item layout. fillView binds one order per row and
        // attaches new click listeners on every bind, so each listener captures that row's mItem.
        return new ViewHolderAdapter<Geren_wz_ddcp>(getActivity(), mData, R.layout.item_wz_geren_shouhou) {

            @Override
            public void fillView(ViewHodler holder, final Geren_wz_ddcp mItem, int position) {
                ImageView dingdan_cover = holder.getView(R.id.dingdan_cover);
                TextView dingdan_t1 = holder.getView(R.id.dingdan_t1);
                holder.setText(R.id.dingdan_order_no, mItem.getOrder_num());
                holder.setText(R.id.dingdan_order_status_text, mItem.getOrders_status());
                holder.setText(R.id.dingdan_title, mItem.getGoods_title());
                // For example, a price of 25 and a quantity of 2 show as "￥25 X 2".
                holder.setText(R.id.dingdan_price, "￥" + mItem.getGoods_price() + " X " + mItem.getNum());
                holder.setText(R.id.dingdan_order_price, mItem.getGoods_content());
                holder.setImageURL(R.id.dingdan_cover, mItem.getImg_path());
                dingdan_cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The details screen is opened without extras.
                        Intent it = new Intent(getActivity(), DetailsAct.class);
                        startActivity(it);
                    }
                });
                dingdan_t1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first listener cancels this row's order through del and then closes
                        // the dialog; the second listener only closes it.
                        dialog = UiUtils.createDialog(getActivity(), true, "是否取消售后", // 提示文字
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        del(mItem.getIds());
                                        dialog.dismiss();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        dialog.dismiss();
                                    }
                                });

                    }
                });
            }
        };
    }

    /**
     * Sends the cancel request with request code 2; nofityUpdate shows the reply message and
     * reloads the list on success.
     */
    private void del(String id) {
        UiUtils.showLoadDialog(getActivity());
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.ORDERCANCEL2);
        action.setRequestCode(2);
        action.put("order_id",id);
        requestAsynGet(action);
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so returning from the detail screen shows the server's current
        // list.
        reshPage();
        super.onResume();
    }
}
