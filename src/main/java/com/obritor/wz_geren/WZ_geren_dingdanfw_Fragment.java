/*
 * Shows the user's service orders as a paged pull-to-refresh list, filtered by a status string
 * sent to the server. The filter tabs and the launching intent set status and highlight one tab.
 * loadData then fetches a page with request code 1, and nofityUpdate hands the list to
 * setDataToView. Each row shows only the action buttons its order's flags allow. The two cancel
 * actions confirm in the shared dialog and send requests whose replies (codes 2 and 3) reload the
 * list on success; the other actions open screens given the order id, an endpoint and the type 服务.
 * The list also reloads on every resume and whenever the fragment is shown again.
 */
package com.obritor.wz_geren;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
import com.obritor.shop.PersonBalancePaidFragment;
import com.obritor.shop.PersonBankPaidFragment;
import com.obritor.shop.PersonTopLabActivity;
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

/**
 * 个人中心信息
 */
@ViewInject(R.layout.ui_wz_geren_dingdans_fw)
public class WZ_geren_dingdanfw_Fragment extends PagingFragment<Geren_wz_ddfw> {
    @ViewInject(R.id.list)
    PullToRefreshListView dingdan_liebiao;
    /**
     * Holds the last successfully loaded page; item clicks read the inherited mData instead, so
     * row positions do not index this list.
     */
    List<Geren_wz_ddfw> geren_dds = new ArrayList<>();
    @ViewInject(value = R.id.filter1, click = "click1")
    TextView filter1;

    @ViewInject(value = R.id.filter2, click = "click2")
    TextView filter2;

    @ViewInject(value = R.id.filter3, click = "click3")
    TextView filter3;

    @ViewInject(value = R.id.filter4, click = "click4")
    TextView filter4;

    @ViewInject(value = R.id.filter5, click = "click5")
    TextView filter5;

    /**
     * Container of the filter tabs; changeFilter counts only its TextView children, so their order
     * here fixes which index each click method passes.
     */
    @ViewInject(R.id.filterLay)
    ViewGroup filterLay;

    /**
     * Index, among the TextView children of filterLay, of the tab drawn in selColor; -1 highlights
     * none until changeFilter runs.
     */
    int currentFilter = -1;
    /**
     * Sent as the status parameter of every list request; the click methods set it verbatim to 0,
     * 10, 20-30, 40 or 50, and initView replaces it with the Status extra.
     */
    String status = "0";

    /**
     * Text colors for unselected and selected tabs, read from resources in initView before its
     * first changeFilter call uses them.
     */
    int defaultColor, selColor;

    @Override
    public void initView() {
        defaultColor = getResources().getColor(R.color.text2);
        selColor = getResources().getColor(R.color.main);
        setPullListener(dingdan_liebiao);
        // Both pull directions are enabled on the list.
        dingdan_liebiao.setMode(PullToRefreshBase.Mode.BOTH);
        // The highlighted tab and the status come from two separate extras, Postion and Status, so
        // a caller must pass a matching pair; without Postion tab 0 is highlighted, and without
        // Status getStringExtra leaves status null.
        changeFilter(getActivity().getIntent().getIntExtra("Postion", 0));
        status = getActivity().getIntent().getStringExtra("Status");
        UiUtils.addEmptyView(getActivity(), dingdan_liebiao.getRefreshableView(), "暂无服务信息");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reload only when becoming visible; hiding the fragment sends no request.
        if (!hidden) {
            reshPage();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void loadData(int curPage) {
        // Request code 1 routes the reply to the list branch of nofityUpdate, and the anonymous
        // TypeToken is what lets bean.Data() be cast to List<Geren_wz_ddfw> there.
        UiUtils.showLoadDialog(getActivity());
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.SERVERLISTS);
        action.setRequestCode(1);
        action.put("status", status);
        action.put("p", curPage);
        action.setTypeToken(new TypeToken<List<Geren_wz_ddfw>>() {
        });
        requestAsynGet(action);
    }

    /**
     * click1 to click5 are named in the tabs' ViewInject click attributes, so these names must
     * match; each highlights its tab and sets the matching status before reloading, keeping the
     * two in step.
     */
    public void click1(View view) {
        changeFilter(0);
        status = "0";
        reshPage();
    }

    public void click2(View view) {
        changeFilter(1);
        status = "10";
        reshPage();
    }

    public void click3(View view) {
        changeFilter(2);
        // Sent as this literal text, not as two separate values.
        status = "20-30";
        reshPage();
    }

    public void click4(View view) {
        changeFilter(3);
        status = "40";
        reshPage();
    }

    public void click5(View view) {
        changeFilter(4);
        status = "50";
        reshPage();
    }

    /**
     * Walks filterLay's children but advances j only on TextViews, so non-text children do not
     * shift indices; e.g. children [tab, divider, tab, tab] with sel 2 color the fourth child
     * selColor and the other tabs defaultColor.
     */
    void changeFilter(int sel) {
        currentFilter = sel;
        int len = filterLay.getChildCount(), j = 0;
        for (int i = 0; i < len; i++) {
            View temp = filterLay.getChildAt(i);
            if (temp instanceof TextView) {
                ((TextView) temp).setTextColor(currentFilter == j ? selColor : defaultColor);
                j++;
            }
        }
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            //查询
            case 1:
                // The rows are replaced only on status 1; otherwise the current rows stay and
                // super.nofityUpdate still runs.
                if (bean.status == 1) {
                    geren_dds = (List<Geren_wz_ddfw>) bean.Data();
                    setDataToView(geren_dds, dingdan_liebiao.getRefreshableView());
                    // The item listener is set again on each successful load; it reads the
                    // inherited mData at click time and subtracts one from position, so position 1
                    // opens mData element 0.
                    dingdan_liebiao
                            .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(
                                        AdapterView<?> parent,
                                        View view,
                                        int position,
                                        long id) {
                                    Intent intent = new Intent(getActivity(), WZ_geren_dingdanxq_Activity.class);
                                    intent.putExtra("Order_id", mData.get(position - 1).getIds());
                                    intent.putExtra("Detail", ApiInterface.ORDERDETAIL);
                                    intent.putExtra("Type", "服务");
                                    startActivity(intent);
                                }
                            });
                }
                break;
            //删除
            case 2:
                // Reply to del: the server message is toasted whatever the outcome, and only
                // success reloads the list so the changed order shows.
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    reshPage();
                }
                break;
            // Reply to quxiao, handled exactly like code 2.
            case 3:
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    reshPage();
                }
                break;
        }
        // The base class sees every reply after this switch, including failures and codes with no
        // case here.
        super.nofityUpdate(requestCode, bean);
    }

    @Override
    public BaseAdapter getAdapter(List mData) {

        // Rows use item_wz_geren_dingdan; all listeners are attached inside fillView so each one
        // captures that row's final mItem.
        return new ViewHolderAdapter<Geren_wz_ddfw>(
                getActivity(), mData, R.layout.item_wz_geren_dingdan) {
            @Override
            public void fillView(ViewHodler holder, final Geren_wz_ddfw mItem, int position) {
                //商品图片
                ImageView dingdan_cover = (ImageView) holder.getView(R.id.dingdan_cover);
                //取消订单
                TextView dingdan_t1 = (TextView) holder.getView(R.id.dingdan_t1);
                // Each of the six buttons follows one server flag; because both branches set
                // visibility, a row's buttons depend only on this item, never on what the view
                // showed before.
                if (mItem.getIs_order_cancel()) {
                    dingdan_t1.setVisibility(View.VISIBLE);
                } else {
                    dingdan_t1.setVisibility(View.GONE);
                }
                //付款
                TextView dingdan_t2 = (TextView) holder.getView(R.id.dingdan_t2);
                if (mItem.getIs_order_payment()) {
                    dingdan_t2.setVisibility(View.VISIBLE);
                } else {
                    dingdan_t2.setVisibility(View.GONE);
                }
                //确认收货
                TextView dingdan_t3 = (TextView) holder.getView(R.id.dingdan_t3);
                if (mItem.getIs_order_confirm()) {
                    dingdan_t3.setVisibility(View.VISIBLE);
                } else {
                    dingdan_t3.setVisibility(View.GONE);
                }
                //去评价
                TextView dingdan_t4 = (TextView) holder.getView(R.id.dingdan_t4);
                if (mItem.getIs_evaluate()) {
                    dingdan_t4.setVisibility(View.VISIBLE);
                } else {
                    dingdan_t4.setVisibility(View.GONE);
                }
                //取消售后
                TextView dingdan_t5 = (TextView) holder.getView(R.id.dingdan_t5);
                if (mItem.getIs_cancel()) {
                    dingdan_t5.setVisibility(View.VISIBLE);
                } else {
                    dingdan_t5.setVisibility(View.GONE);
                }
                //售后服务
                TextView dingdan_t6 = (TextView) holder.getView(R.id.dingdan_t6);
                if (mItem.getIs_sale()) {
                    dingdan_t6.setVisibility(View.VISIBLE);
                } else {
                    dingdan_t6.setVisibility(View.GONE);
                }
                //属性填充;
                holder.setText(R.id.dingdan_order_no, mItem.getOrder_num());
                holder.setText(R.id.dingdan_order_status_text, mItem.getOrders_status());
                holder.setText(R.id.dingdan_title, mItem.getGoods_title());
                // Price per time, e.g. price 80 shows as ￥80 /次.
                holder.setText(R.id.dingdan_price, "￥" + mItem.getGoods_price() + " /次");
                holder.setText(R.id.dingdan_order_price, mItem.getGoods_content());
                holder.setImageURL(R.id.dingdan_cover, mItem.getImg_path());

                //商品详情
                dingdan_cover.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), DetailsAct.class);
                                intent.putExtra("product", new Home.PRODUCT(mItem.getGoods_id()));
                                startActivity(intent);
                            }
                        });
                //订单取消
                dingdan_t1.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The new dialog overwrites the shared dialog field; its confirm
                                // button sends del with this row's id, and both buttons dismiss
                                // through the field, i.e. the dialog created last.
                                dialog = UiUtils.createDialog(
                                        getActivity(),
                                        true,
                                        "是否取消订单",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                del(mItem.getIds());
                                                dialog.dismiss();
                                            }
                                        },
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }

                                        });
                            }
                        });
                // Opens a two-tab payment screen whose tabs are each given as a label plus a
                // fragment class, with the amount from getMoney.
                dingdan_t2.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), PersonTopLabActivity.class);
                                intent.putExtra("title", "支付方式");
                                intent.putExtra("lab1", "余额支付");
                                intent.putExtra("fragment1", PersonBalancePaidFragment.class);
                                intent.putExtra("lab2", "在线支付");
                                intent.putExtra("fragment2", PersonBankPaidFragment.class);
                                // order_no receives getIds, the same id the other actions send as
                                // order_id, not the order number shown in the row.
                                intent.putExtra("order_no", String.valueOf(mItem.getIds()));
                                intent.putExtra("pay_money", mItem.getMoney());
                                startActivity(intent);
                                //订单付款
                            }
                        });
                dingdan_t3.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //确认收货
                                Intent intent = new Intent(getActivity(), WZ_geren_dingdanquer_Activity.class);
                                intent.putExtra("Order_id", mItem.getIds());
                                // ORDERRECEIPT_VIEW2 goes as Detail, which the confirm-receipt
                                // screen uses as the URL it loads the order from.
                                intent.putExtra("Detail", ApiInterface.ORDERRECEIPT_VIEW2);
                                intent.putExtra("Type", "服务");
                                startActivity(intent);
                            }
                        });
                dingdan_t4.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //订单评价
                                Intent intent = new Intent(getActivity(), WZ_geren_dingdanpingj_Activity.class);
                                intent.putExtra("Order_id", mItem.getIds());
                                // PRODUCT_INFO2 is the URL the review screen loads the order from.
                                intent.putExtra("Detail", ApiInterface.PRODUCT_INFO2);
                                intent.putExtra("Type", "服务");
                                startActivity(intent);
                            }
                        });
                dingdan_t5.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same confirm flow as cancelling the order, but confirm calls
                                // quxiao, whose reply arrives as code 3.
                                dialog = UiUtils.createDialog(getActivity(), true, "是否取消售后", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        quxiao(mItem.getIds());
                                        dialog.dismiss();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                dingdan_t6.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), WZ_geren_dingdanshouh_Activity.class);
                                intent.putExtra("Order_id", mItem.getIds());
                                // The after-sale screen receives REFUND2 as its Detail endpoint.
                                intent.putExtra("Detail", ApiInterface.REFUND2);
                                intent.putExtra("Type", "服务");
                                startActivity(intent);

                            }
                        });
            }
        };
    }

    /**
     * Cancels the order by its id; the reply comes back with request code 2.
     */
    private void del(String id) {
        UiUtils.showLoadDialog(getActivity());
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.ORDERDEL);
        action.setRequestCode(2);
        action.put("order_id", id);
        requestAsynGet(action);
    }

    /**
     * Posts the cancel of an order's after-sale request. The result comes back with request code 3.
     */
    private void quxiao(String id) {
        UiUtils.showLoadDialog(getActivity());
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.ORDERCANCEL);
        action.setRequestCode(3);
        action.put("order_id", id);
        requestAsynGet(action);
    }


    /**
     * Set each time a confirmation (cancel the order, cancel the after-sales) is opened, and
     * dismissed by its buttons.
     */
    Dialog dialog;

    @Override
    public void onResume() {
        // Refetches on every resume, so returning from any screen the row buttons opened shows
        // current order states.
        reshPage();
        super.onResume();
    }
}
