/*
 * Paged list of services. loadData fetches a page (request 1) with the current category_id. The
 * first tap on the filter button fetches the categories (request 2) and then shows them in a
 * pop-up list. Choosing one stores its id, relabels the button and calls reshPage. Tapping a row
 * opens DetailsAct with that product.
 */
package com.obritor.shop;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.bean.Home;
import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.Pop_Adapter;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.GuidePage;
import com.obritor.support.uibase.PagingFragment;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.PopList;
import com.google.gson.reflect.TypeToken;
import com.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * 服务: the paged service list (ApiInterface.SERVER_LISTS), filtered by a category from
 * ApiInterface.SERVICE_CATEGORY.
 */
@ViewInject(R.layout.ui_service_fragment)
public class ServiceFragment extends PagingFragment<Home.PRODUCT> implements AdapterView.OnItemClickListener {

    /** One filter choice; the pop-up list shows its title. */
    public static class Category {
        /**
         * The id is sent as category_id; the added 全部服务 entry has none.
         */
        public String id, title;

        @Override
        public String toString() {
            return title;
        }
    }

    @ViewInject(R.id.pull_list)
    PullToRefreshListView pull_list;
    @ViewInject(value = R.id.filter, click = "filter")
    TextView filter;
    /**
     * Null until request 2 first succeeds; after a failure it stays null, so the next tap asks
     * again.
     */
    List<Category> categorys;
    PopList pop;
    /** Id of the chosen category; null lists every service. */
    String category_id;

    @Override
    public void initView() {
        setTitle("服务");
        mFiller.setViewVisible(R.id.back_area, false);
        setPullListener(pull_list);
        pull_list.setOnItemClickListener(this);
        UiUtils.addEmptyView(that, pull_list.getRefreshableView(), "暂无服务");
        GuidePage.showGuide(that, getClass().getName());
    }

    @Override
    public void loadData(int curPage) {
        // Only the first page shows the loading dialog; later pages load without it.
        if (curPage == 1)
            UiUtils.showLoadDialog(that);
        requestAsynGet(new NAction().setRequestCode(1).setUrl(ApiInterface.SERVER_LISTS)
                .setTypeToken(new TypeToken<List<Home.PRODUCT>>() {
                })
                .put("p", curPage)
                .put("category_id", category_id));
    }

    public void filter(View v) {
        // Categories are fetched only on the first successful tap; later taps reuse the pop-up
        // already built.
        if (categorys == null) {
            UiUtils.showLoadDialog(that);
            requestAsynGet(new NAction().setRequestCode(2).setUrl(ApiInterface.SERVICE_CATEGORY)
                    .setTypeToken(new TypeToken<List<Category>>() {
                    }));
        } else
            pop.showAsDropDown(filter, 0, 1);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                // A page whose status is not 1 is dropped without a message.
                if (bean.status == 1)
                    setDataToView((List<Home.PRODUCT>) bean.Data(), pull_list.getRefreshableView());
                break;
            case 2:
                if (bean.status != 1) {
                    UiUtils.shortM(bean);
                    return;
                }
                // The all entry goes to index 0, so a position in the pop-up is the same index in
                // categorys.
                categorys = bean.Data();
                // The first choice lists every service again.
                Category all = new Category();
                all.title = "全部服务";
                categorys.add(0, all);
                pop = new PopList(PopList.inflate(that, R.layout.lay_sclllist));
                pop.setAdapter(new Pop_Adapter<Category>(that, categorys));
                pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 reads the all entry, whose id was never set, so category_id
                        // goes back to null.
                        category_id = categorys.get(position).id;
                        filter.setText(categorys.get(position).title + " ▾");
                        reshPage();
                    }
                });
                // Shown straight after the first load, so the tap that fetched the categories
                // still opens the list.
                pop.showAsDropDown(filter, 0, 1);
                break;
        }
    }

    @Override
    public BaseAdapter getAdapter(List<Home.PRODUCT> mData) {
        return new ViewHolderAdapter<Home.PRODUCT>(that, mData, R.layout.item_service) {
            @Override
            public void fillView(ViewHodler holder, Home.PRODUCT mItem, int position) {
                fill(holder, mItem);
            }
        };
    }

    /** Fills one row of item_service; the home tab's service rows too. */
    public static void fill(ViewHodler holder, Home.PRODUCT mItem) {
        holder.setText(R.id.title, mItem.title);
        // desc falls back to content only when it is null; an empty desc is shown as it is.
        holder.setText(R.id.desc, mItem.desc == null ? mItem.content : mItem.desc);
        holder.setText(R.id.price, "¥" + mItem.price);
        // Example: a null getOrder() shows 已有0人购买, and "12" shows 已有12人购买.
        holder.setText(R.id.order, String.format("已有%s人购买", mItem.getOrder() == null ? "0" : mItem.getOrder()));
        holder.setImageURL(R.id.img, mItem.getPath());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the pull indicator's header row.
        Intent intent = new Intent(that, DetailsAct.class);
        // For example, the tapped row at position 3 maps to mData index 2.
        intent.putExtra("product", mData.get(position - 1));
        startActivity(intent);
    }
}
