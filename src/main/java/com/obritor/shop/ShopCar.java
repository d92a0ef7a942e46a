/*
 * Shows the shopping cart as a paging fragment. loadData posts the cart request (code 1), and
 * nofityUpdate fills the list, switches between the empty view and the list, and recomputes
 * totals. Code 2 answers a delete and reloads the page. Code 3 answers the checkout check and on
 * success opens the confirm screen with the saved cart ids. The adapter field, created in
 * getAdapter, feeds calMoney, which keeps the select-all box, the total and the checkout count in
 * step with the selection. The page reloads on every resume and whenever the fragment is shown
 * again.
 */
package com.obritor.shop;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obritor.adapter.ShopCarAdapter;
import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Home;
import com.obritor.bean.ShopCarBean;
import com.obritor.bean.ShopCarItem;
import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.JsonDeal;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.uibase.PagingFragment;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.WangzhanAct;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.List;

@ViewInject(R.layout.ui_gouwuche_liebiao)
public class ShopCar extends PagingFragment<ShopCarItem> {

    @ViewInject(R.id.quanxaun_cb)
    CheckBox quanxaun_cb;
    @ViewInject(R.id.wushuju_liner)
    View wushuju_liner;
    @ViewInject(R.id.liner_04)
    View liner_04;
    @ViewInject(R.id.pull_list)
    PullToRefreshListView pull_list;
    @ViewInject(R.id.submit)
    TextView submit;
    @ViewInject(click = "qu_guangguang_tv", value = R.id.qu_guangguang_tv)
    View qu_guangguang_tv;
    @ViewInject(R.id.zongjia_tv)
    TextView zongjia_tv;
    ShopCarAdapter<ShopCarItem> adapter;
    /**
     * The JSON array of selected cart ids, saved in submit so the code 3 reply can pass the same
     * ids on.
     */
    String cart_arr_id;
    Dialog dialog;

    @Override
    public void initView() {
        setTitle("购物车");

        // Inside WangzhanAct the back area is hidden and the root is padded by the status bar
        // height; otherwise the status bar is tinted.
        if (that instanceof WangzhanAct) {
            mFiller.setViewVisible(R.id.back_area, false);
            ViewGroup rootView = (ViewGroup) mFiller.getView(R.id.rootView);
            float top = getResources().getDimension(R.dimen.status_height);
            rootView.setPadding(0, (int) top, 0, 0);
        } else {
            ((BaseActivity) that).setStatusBarTintColor(getResources().getColor(
                    R.color.main));
        }
        setPullListener(pull_list);
    }

    @Override
    public void loadData(int curPage) {
        //加载购物车
        if (isFirst()) {
            // The loading dialog is shown only for the first load.
            UiUtils.showLoadDialog(that);
        }
        // curPage is not sent, so each load requests the whole cart.
        requestAsynPost(Config.getHomeNAction().setUrl(ApiInterface.USER_CARTS).setResultDataType(ShopCarBean.class).setRequestCode(1));
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                ShopCarBean data = (ShopCarBean) bean.Data();
                // The list view is shown only when the reply carries a non-empty item list.
                if (data != null && !EmptyDeal.isEmpy(data.getList())) {
                    wushuju_liner.setVisibility(View.GONE);
                    liner_04.setVisibility(View.VISIBLE);
                } else {
                    wushuju_liner.setVisibility(View.VISIBLE);
                    liner_04.setVisibility(View.GONE);
                }

                // A reply without data, such as an empty cart, empties the list.
                setDataToView(data == null ? null : data.getList(), pull_list.getRefreshableView());
                // Only pull-from-top refresh stays enabled.
                pull_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                calMoney();
                break;
            case 2: //删除
                UiUtils.shortM(bean);
                reshPage();
                break;
            case 3: //检验
                // A status above zero passes the check; anything else only shows the reply
                // message.
                if (bean.status > 0) {
                    Intent intent = new Intent(that, ConfimIndentAct.class);
                    intent.putExtra("cart_arr_id", cart_arr_id);
                    intent.putExtra("type", "shopcar");
                    startActivity(intent);
                } else {
                    UiUtils.shortM(bean);
                }
                break;
        }
    }

    @Override
    public BaseAdapter getAdapter(List<ShopCarItem> mData) {
        adapter = new ShopCarAdapter<ShopCarItem>(that, mData,
                R.layout.item_gouwuche_liebiao) {
            @Override
            public void fillView(ViewHodler holder, final ShopCarItem mItem, final int position) {
                // Items with status "2" are set selected each time their row binds.
                if ("2".equals(mItem.status)) {
                    mItem.setSelect(true);
                }
                // The header showing the item count appears only above the first row.
                holder.setVisibility(R.id.shangping_relayout, position == 0);
                // The goodsName checkbox shows whether this position is selected.
                holder.setCheck(R.id.goodsName, isSelect(position));
                holder.setText(R.id.gouwuche_dianjia_title_tv, String.format("购买商品(%d)", getCount()));
                holder.setText(R.id.goodsName, mItem.getGoods_title());
                holder.setText(R.id.gouwuche_dianjia_xainjia_tv, "¥" + mItem.price);

                holder.setText(R.id.goodsNum, mItem.num + "次");
                holder.setOptions(ImageLoadOptions.getDefaultCirImgOption());
                holder.setImageURL(R.id.gouwuche_shangping_img, mItem.img_path);
            }

            @Override
            public void notifyDataSetChanged() {
                // Totals are recalculated after every data change made through the adapter.
                super.notifyDataSetChanged();
                calMoney();
            }

            @Override
            public void onItemChildClick(int position, List<ShopCarItem> data, final ShopCarItem mItem, View v) {
                switch (v.getId()) {
                    case R.id.goodsName:
                        select(position);
                        break;
                    case R.id.editBtn:
                        // The dialog is kept in a field so that both buttons can cancel it.
                        dialog = UiUtils.createDialog(getActivity(), true, "是否删除该服务", new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Code 2 routes the reply to the delete branch, which shows the
                                // message and reloads.
                                requestAsynPost(Config.getHomeNAction().setRequestCode(2).put("cart_id",mItem.id).setUrl(ApiInterface.CART_DEL));
                                dialog.cancel();
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                dialog.cancel();
                            }
                        });

                        break;
                    case R.id.gouwuche_shangping_img:
                        Intent intent = new Intent(that, DetailsAct.class);
                        intent.putExtra("product", new Home.PRODUCT(mItem.goods_id));
                        intent.putExtra("show", true);
                        startActivity(intent);
                        break;
                    case R.id.sel_service_info:  //选择服务时间
                        // Only the fields taken from the cart item are filled into the product
                        // passed on.
                        Home.PRODUCT product = new Home.PRODUCT();
                        product.img_path = mItem.img_path;
                        product.price = mItem.price+"";
                        product.title = mItem.goods_title;
                        product.id = mItem.goods_id;
                        Intent intent1 = new Intent(that, ServerTimeAct.class);
                        intent1.putExtra("cart_id",mItem.getId());
                        intent1.putExtra("product",product);
                        startActivity(intent1);
                        break;
                }
            }
        };
        // Only clicks on these child views reach onItemChildClick.
        adapter.addClickListener(R.id.goodsName, R.id.sel_service_info, R.id.editBtn, R.id.gouwuche_shangping_img);
        return adapter;
    }

    void calMoney() {
        quanxaun_cb.setChecked(adapter.isAllSelect());
        // result[0] is the selected count and result[1] the total, so {2, 59.5} shows "¥ 59.50"
        // and "结算(2)".
        float[] result = adapter.calculateTotal();
        zongjia_tv.setText(String.format("¥ %.2f", result[1]));
        submit.setText(String.format("结算(%d)", (int) result[0]));

    }


    @Click(R.id.submit)
    public void submit(View v) {
        if (adapter != null) {
            // The selected ids come as one comma-separated string, for example "12,15", which
            // becomes the JSON array of "12" and "15".
            String temp = adapter.createSelecIds().toString();
            if (!EmptyDeal.isEmpty(temp)) {
                cart_arr_id = JsonDeal.object2Json(temp.split(","));
                requestAsynPost(Config.getHomeNAction().setRequestCode(3)
                        .setUrl(ApiInterface.TO_BALANCE).put("cart_arr_id", cart_arr_id));
            } else
                UiUtils.shortM("请勾选要结算的商品");
        }
    }

    @Click(R.id.quanxaun_cb)
    public void selectAll(View v) {
        // Every item takes the checkbox's new state before the list is redrawn.
        adapter.selects(quanxaun_cb.isChecked());
        adapter.notifyDataSetChanged();
        calMoney();
    }


    /**
     * Bound by name through the click attribute of ViewInject, so renaming it breaks the click. It
     * finishes this screen and switches the main activity to tab 1.
     */
    public void qu_guangguang_tv(View v) {
        finish();
        WangzhanAct.getMainAct().performClick(1);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads whenever the fragment becomes visible again.
        if (!hidden)
            reshPage();
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        // Reloads on every resume so edits made in other screens show up.
        reshPage();
        super.onResume();
    }

}
