/*
 * Lists the user's product orders in a paged pull-to-refresh list filtered by a status string.
 * Each filter tab recolors the tabs, sets the status and reloads; loadData sends the status and
 * page number as request code 1, and nofityUpdate passes the returned page to the paging base.
 * Each row shows action buttons according to flags on the order. Cancelling an order or an
 * after-sale request goes through a confirm dialog and then request code 2 or 3, which reloads on
 * success, while the other buttons open detail, payment, receipt, review or after-sale screens.
 * The list also reloads every time the fragment resumes.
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
import com.obritor.bean.Geren_wz_ddcp;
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

@ViewInject(R.layout.ui_wz_geren_dingdans_cp)
public class WZ_geren_dingdancp_Fragment extends PagingFragment<Geren_wz_ddcp> {

    @ViewInject(R.id.list)
    PullToRefreshListView dingdan_liebiao;
    /**
     * Shared by every row and holding the confirm dialog opened most recently, so that dialog's
     * own buttons can dismiss it.
     */
    Dialog dialog;

    /**
     * Holds the last page received; row clicks read from the base class's mData instead.
     */
    List<Geren_wz_ddcp> geren_dds = new ArrayList<>();

    int defaultColor;
    int selColor;
    @ViewInject(value = R.id.filter1,click ="click1" )
    TextView filter1;
    @ViewInject(value = R.id.filter2,click ="click2" )
    TextView filter2;
    @ViewInject(value = R.id.filter3,click ="click3" )
    TextView filter3;
    @ViewInject(value = R.id.filter4,click ="click4" )
    TextView filter4;
    @ViewInject(value = R.id.filter5,click ="click5" )
    TextView filter5;
    @ViewInject(R.id.filterLay)
    ViewGroup filterLay;
    /**
     * Index of the highlighted tab, counted over TextView children of filterLay only.
     */
    int currentFilter = -1;
    /**
     * Status sent with each list request; it starts as "0", matching tab 0, which initView
     * highlights.
     */
    String status = "0";

    @Override
    public void initView() {
        defaultColor = getResources().getColor(R.color.text2);
        selColor = getResources().getColor(R.color.main);
        setPullListener(dingdan_liebiao);
        // Lets the list be pulled from both the top and bottom ends; the listener registered above
        // handles both gestures.
        dingdan_liebiao.setMode(PullToRefreshBase.Mode.BOTH);
        // Only recolors the first tab. initView requests no data itself, so the first load comes
        // from onResume.
        changeFilter(0);
        UiUtils.addEmptyView(getActivity(), dingdan_liebiao.getRefreshableView(), "暂无产品信息");
    }

    @Override
    public void loadData(int curPage) {
        UiUtils.showLoadDialog(getActivity());
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.PRODUCTLISTS);
        action.setRequestCode(1);
        action.put("status", status);
        // Page number supplied by the paging base for this request.
        action.put("p", curPage);
        // The type token makes the reply parse as a list of orders, which the cast in nofityUpdate
        // depends on.
        action.setTypeToken(new TypeToken<List<Geren_wz_ddcp>>() {
        });
        requestAsynGet(action);
    }

    /**
     * Every click handler follows the same order: recolor the tab, set the status, then reload, so
     * the reload already sends the new status.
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
        // The status is a string, so a value such as this range is sent exactly as written.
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
     * The counter j advances only on TextView children, so other views in filterLay do not shift
     * the index; for example, with children [TextView, View, TextView], sel 1 colors the third
     * child.
     */
    void changeFilter(int sel) {
        currentFilter = sel;
        int len = filterLay.getChildCount();
        for (int i = 0, j = 0; i < len; i++) {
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
            case 1:
                if (bean.status == 1) {
                    // Unchecked cast that relies on the type token set in loadData.
                    geren_dds = (List<Geren_wz_ddcp>) bean.Data();
                    setDataToView(geren_dds, dingdan_liebiao.getRefreshableView());
                    // Attached again on each successful load, replacing the previous listener.
                    dingdan_liebiao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            Intent intent2 = new Intent(getActivity(), WZ_geren_dingdanxq_Activity.class);
                            // The position counts the pull-to-refresh header view, so the first
                            // row arrives as 1 and maps to mData index 0.
                            intent2.putExtra("Order_id", mData.get(position - 1).getIds());
                            intent2.putExtra("Detail", ApiInterface.ORDERDETAIL2);
                            intent2.putExtra("Type", "产品");
                            startActivity(intent2);
                        }
                    });
                }
                break;
            // Codes 2 and 3 come from del and quxiao; on success they reload the page so that row
            // flags reflect the change.
            case 2:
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
            default:
                break;
        }
        super.nofityUpdate(requestCode, bean);
    }

    @Override
    public BaseAdapter getAdapter(List mData) {
        // Binds one row per order; each button's listener captures that row's mItem.
        return new ViewHolderAdapter<Geren_wz_ddcp>(getActivity(), mData, R.layout.item_wz_geren_dingdan) {
            @Override
            public void fillView(ViewHodler holder, final Geren_wz_ddcp mItem, int position) {
                final ImageView dingdan_cover = holder.getView(R.id.dingdan_cover);
                final TextView dingdan_t1 = holder.getView(R.id.dingdan_t1);
                // Rows are recycled, so each flag sets the button either visible or gone; a reused
                // row would otherwise keep the previous order's buttons.
                if (mItem.getIs_order_cancel() == true) {
                    dingdan_t1.setVisibility(View.VISIBLE);
                } else {
                    dingdan_t1.setVisibility(View.GONE);
                }
                final TextView dingdan_t2 = holder.getView(R.id.dingdan_t2);
                if (mItem.getIs_order_payment() == true) {
                    dingdan_t2.setVisibility(View.VISIBLE);
                } else {
                    dingdan_t2.setVisibility(View.GONE);
                }
                final TextView dingdan_t3 = holder.getView(R.id.dingdan_t3);
                if (mItem.getIs_order_confirm() == true) {
                    dingdan_t3.setVisibility(View.VISIBLE);
                } else {
                    dingdan_t3.setVisibility(View.GONE);
                }
                final TextView dingdan_t4 = holder.getView(R.id.dingdan_t4);
                if (mItem.getIs_evaluate() == true) {
                    dingdan_t4.setVisibility(View.VISIBLE);
                } else {
                    dingdan_t4.setVisibility(View.GONE);
                }
                final TextView dingdan_t5 = holder.getView(R.id.dingdan_t5);
                if (mItem.getIs_cancel() == true) {
                    dingdan_t5.setVisibility(View.VISIBLE);
                } else {
                    dingdan_t5.setVisibility(View.GONE);
                }
                final TextView dingdan_t6 = holder.getView(R.id.dingdan_t6);
                if (mItem.getIs_sale() == true) {
                    dingdan_t6.setVisibility(View.VISIBLE);
                } else {
                    dingdan_t6.setVisibility(View.GONE);
                }

                holder.setText(R.id.dingdan_order_no, mItem.getOrder_num());
                holder.setText(R.id.dingdan_order_status_text, mItem.getOrders_status());
                holder.setText(R.id.dingdan_title, mItem.getGoods_title());
                // The price line reads as unit price, then " X ", then quantity, for example "￥12
                // X 3".
                holder.setText(R.id.dingdan_price, "￥" + mItem.getGoods_price() + " X " + mItem.getNum());
                holder.setText(R.id.dingdan_order_price, mItem.getGoods_content());
                holder.setImageURL(R.id.dingdan_cover, mItem.getImg_path());

                // Opens the product detail screen without passing any order data.
                dingdan_cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                DetailsAct.class);
                        startActivity(intent);
                    }
                });

                dingdan_t1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Overwrites the shared dialog field, so the buttons below close the
                        // dialog that was just opened.
                        dialog = UiUtils.createDialog(getActivity(), true, "是否取消订单", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The request is sent before the dialog closes; its reply arrives
                                // later in nofityUpdate as code 2.
                                del(mItem.getIds());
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

                dingdan_t2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), PersonTopLabActivity.class);
                        intent.putExtra("title", "支付方式");
                        intent.putExtra("lab1", "余额支付");
                        intent.putExtra("fragment1", PersonBalancePaidFragment.class);
                        intent.putExtra("lab2", "在线支付");
                        intent.putExtra("fragment2", PersonBankPaidFragment.class);
                        // The payment screen receives the order's ids as "order_no" and its money
                        // as the amount to pay.
                        intent.putExtra("order_no", String.valueOf(mItem.getIds()));
                        intent.putExtra("pay_money", mItem.getMoney());
                        startActivity(intent);
                    }
                });

                dingdan_t3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent2 = new Intent(getActivity(), WZ_geren_dingdanquer_Activity.class);
                        intent2.putExtra("Order_id", mItem.getIds());
                        intent2.putExtra("Detail", ApiInterface.ORDERRECEIPT_VIEW2);
                        intent2.putExtra("Type", "产品");
                        startActivity(intent2);
                    }
                });

                dingdan_t4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), WZ_geren_dingdanpingj_Activity.class);
                        intent.putExtra("Order_id", mItem.getIds());
                        intent.putExtra("Detail", ApiInterface.PRODUCT_INFO2);
                        intent.putExtra("Type", "产品");
                        startActivity(intent);
                    }
                });

                dingdan_t5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same confirm pattern as cancelling an order, but the confirm action is
                        // quxiao, which replies as code 3.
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

                dingdan_t6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent2 = new Intent(getActivity(), WZ_geren_dingdanshouh_Activity.class);
                        intent2.putExtra("Order_id", mItem.getIds());
                        intent2.putExtra("Detail", ApiInterface.REFUND2);
                        intent2.putExtra("Type", "产品");
                        startActivity(intent2);
                    }
                });
            }
        };
    }


    /**
     * Cancels the order with the given id through ORDERDEL2; nofityUpdate reloads the list when
     * the reply status is 1.
     */
    private void del(String id) {
        UiUtils.showLoadDialog(getActivity());
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.ORDERDEL2);
        action.setRequestCode(2);
        action.put("order_id", id);
        requestAsynGet(action);
    }

    /**
     * Cancels the after-sale request for the given order through ORDERCANCEL2; a status of 1 in
     * the reply triggers a reload.
     */
    private void quxiao(String id) {
        UiUtils.showLoadDialog(getActivity());
        NAction action = Config.getHomeNAction();
        action.setUrl(ApiInterface.ORDERCANCEL2);
        action.setRequestCode(3);
        action.put("order_id", id);
        requestAsynGet(action);
    }

    @Override
    public void onResume() {
        // Reloads whenever the fragment returns to view, such as after the payment, review or
        // after-sale screens, so that statuses are current; this is also the first load.
        reshPage();
        super.onResume();
    }
}
