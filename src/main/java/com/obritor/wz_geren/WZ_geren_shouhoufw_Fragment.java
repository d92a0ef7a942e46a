/*
 * Lists the user's service after-sales orders in a list that can be pulled from both ends, and
 * lets the user cancel an order when the item allows it. loadData sends a paged GET request with
 * request code 1. nofityUpdate passes a successful list to the paging base through setDataToView
 * and attaches a row click that opens the order detail screen for services. A row's cancel control
 * is shown only when the item reports it can be cancelled. Confirming the dialog calls del, which
 * sends request code 2, and a successful reply reloads the page. The page also reloads on resume
 * and whenever the fragment becomes visible.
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
import com.obritor.bean.Geren_wz_ddfw;
import com.obritor.bean.Home;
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

@ViewInject(R.layout.ui_wz_geren_shouhous_fw)
public class WZ_geren_shouhoufw_Fragment extends PagingFragment<Geren_wz_ddfw> {
    @ViewInject(R.id.list)
    PullToRefreshListView dingdan_liebiao;

    /**
     * Holds the last list returned with status 1. The row click listener reads the base class's
     * mData instead.
     */
    List<Geren_wz_ddfw> geren_dds = new ArrayList<>();
    /**
     * One field shared by every row's cancel dialog. A new tap replaces it, and both dialog
     * buttons dismiss whatever dialog it holds at that moment.
     */
    Dialog dialog;

    @Override
    public void initView() {
        setPullListener(dingdan_liebiao);
        // Mode.BOTH lets the list be pulled from the top and from the bottom; the pull events go
        // to the listener registered just before.
        dingdan_liebiao.setMode(PullToRefreshBase.Mode.BOTH);
        UiUtils.addEmptyView(getActivity(), dingdan_liebiao.getRefreshableView(), "暂无服务信息");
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
        action.setUrl(ApiInterface.SERVERLISTS);
        action.setRequestCode(1);
        // The status filter is sent unchanged with page number p. The reply is parsed as a list of
        // Geren_wz_ddfw through the TypeToken below, whose anonymous subclass keeps the generic
        // type at runtime for Gson.
        action.put("status", "60-70-21");
        action.put("p", curPage);
        action.setTypeToken(new TypeToken<List<Geren_wz_ddfw>>() {
        });
        requestAsynGet(action);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                // Only status 1 replaces the rows; any other status keeps the current rows and
                // just forwards the reply.
                if (bean.status == 1) {
                    geren_dds = (List<Geren_wz_ddfw>) bean.Data();
                    setDataToView(geren_dds, dingdan_liebiao.getRefreshableView());
                    // A new listener is set after every successful load, replacing the previous
                    // one.
                    dingdan_liebiao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent it = new Intent(getActivity(), WZ_geren_dingdanxq_Activity.class);
                            // The clicked position is one higher than the data index, so it is
                            // shifted back before mData is read. The detail screen receives the
                            // order id, the service detail endpoint and the service type label.
                            it.putExtra("Order_id", mData.get(position - 1).getIds());
                            it.putExtra("Detail", ApiInterface.ORDERDETAIL);
                            it.putExtra("Type", "服务");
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
        // fillView binds one service order per row and attaches new listeners on every bind, so
        // each listener captures that row's mItem.
        return new ViewHolderAdapter<Geren_wz_ddfw>(getActivity(), mData, R.layout.item_wz_geren_shouhou) {

            @Override
            public void fillView(ViewHodler holder, final Geren_wz_ddfw mItem, int position) {

                ImageView dingdan_cover = holder.getView(R.id.dingdan_cover);
                TextView dingdan_t1 = holder.getView(R.id.dingdan_t1);

                holder.setText(R.id.dingdan_order_no, mItem.getOrder_num());
                holder.setText(R.id.dingdan_order_status_text, mItem.getOrders_status());
                holder.setText(R.id.dingdan_title, mItem.getGoods_title());
                // Services show a unit price, not a quantity; for example, a price of 80 shows as
                // "￥80 /次".
                holder.setText(R.id.dingdan_price, "￥" + mItem.getGoods_price() + " /次");
                holder.setText(R.id.dingdan_order_price, mItem.getGoods_content());
                holder.setImageURL(R.id.dingdan_cover, mItem.getImg_path());
                // Both branches set the visibility, so each bind fully decides whether this row
                // offers cancelling and no earlier row's state carries over.
                if (mData.get(position).getIs_cancel()) {
                    dingdan_t1.setVisibility(View.VISIBLE);
                } else {
                    dingdan_t1.setVisibility(View.GONE);
                }
                dingdan_cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent it = new Intent(getActivity(), DetailsAct.class);
                        // The details screen gets a Home.PRODUCT built from this item's goods id
                        // under the "product" extra.
                        it.putExtra("product", new Home.PRODUCT(mItem.getGoods_id()));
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
     * Sends the cancel request for a service order with request code 2; on success nofityUpdate
     * reloads the list.
     */
    private void del(String id) {
        UiUtils.showLoadDialog(getActivity());
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.ORDERCANCEL);
        action.setRequestCode(2);
        action.put("order_id", id);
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
