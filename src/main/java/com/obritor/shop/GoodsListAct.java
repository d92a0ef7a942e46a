/*
 * Shows the items behind a set of cart ids and lets the user open each one. initView posts the
 * "carts_arr_id" extra to CART_BILL, and the reply is parsed as a list of CartsBill. nofityUpdate
 * stores that list in mData and installs GoodsAdapter over it. The row listener reads mData, so it
 * relies on that reply having arrived.
 */
package com.obritor.shop;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Home;
import com.obritor.bean.OrderInfo;
import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.google.gson.reflect.TypeToken;

import java.util.List;

@ViewInject(R.layout.ui_list)
public class GoodsListAct extends BaseActivity {
    @ViewInject(R.id.list)
    ListView listview;
    /**
     * Null until request 1 returns; it is the same list the adapter shows, so a clicked position
     * maps straight to an item.
     */
    List<OrderInfo.CartsBill> mData;

    @Override
    protected void initView() {
        setTitle("商品清单");
        requestAsynPost(Config.getHomeNAction().setRequestCode(1).setUrl(ApiInterface.CART_BILL)
                .setTypeToken(new TypeToken<List<OrderInfo.CartsBill>>() {
                })
                .put("carts_arr_id", getIntent().getStringExtra("carts_arr_id")));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(that, DetailsAct.class);
                OrderInfo.CartsBill bill = mData.get(position);
                // Only type "1" items open DetailsAct with a product built from product_id and the
                // read-only flag; any other item opens DetailsAct with no extras, which there
                // selects the type 2 request.
                if ("1".equals(bill.type)) {
                    intent.putExtra("product", new Home.PRODUCT(bill.product_id));
                    intent.putExtra("show", true);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean info) {
        switch (requestCode) {
            case 1:
                // Assigns mData and builds the adapter in one step, so both share the same list.
                listview.setAdapter(new GoodsAdapter(that, mData = (List<OrderInfo.CartsBill>) info.Data()));
                break;
        }
    }


    class GoodsAdapter extends ViewHolderAdapter<OrderInfo.CartsBill> {

        public GoodsAdapter(Context context, List<OrderInfo.CartsBill> data) {
            super(context, data, R.layout.person_goods_item);
        }

        @Override
        public void fillView(ViewHodler holder, OrderInfo.CartsBill mItem,
                             int position) {
            // Only the first row shows the header with the total count; with 3 items, row 0 shows
            // the count 3 and rows 1 and 2 hide the header.
            holder.setVisibility(R.id.shopNum, position == 0);
            holder.setText(R.id.shopNum, String.format("商品清单(%d)", getCount()));
            holder.setText(R.id.goodsNum, "x" + mItem.num);
            holder.setText(R.id.goodsName, mItem.title);
            holder.setText(R.id.goodsInfo, mItem.content);
            holder.setText(R.id.goodsPrice, "¥" + mItem.price);
            holder.setImageURL(R.id.goodsIcon, mItem.img_path);

        }
    }

}
