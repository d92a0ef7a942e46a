/*
 * Shows a paged list of platform notices and opens the chosen one in `NoticeDetails`. The
 * `PagingActivity` base calls `loadData` with a page number, and the response comes back to
 * `nofityUpdate`, which hands the list to `setDataToView`. The base class's `mData` holds the
 * items. The adapter and the click handler both read it, so row positions match list indexes.
 */
package com.obritor.wz_notice;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obritor.base.ApiInterface;
import com.obritor.bean.Home;
import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.google.gson.reflect.TypeToken;
import com.pulltorefresh.PullToRefreshScrollView;

import java.util.List;

@ViewInject(R.layout.ui_notice)
public class NoticeListAct extends PagingActivity<Home.NOTICE> {


    @ViewInject(R.id.list)
    ListView list;
    @ViewInject(R.id.refreshLayout)
    PullToRefreshScrollView scrollview;
    @Override
    protected void initView() {
        setTitle("平台资讯");
        // Gives the pull-to-refresh scroll view to the base class, which drives paging from pull
        // gestures.
        setPullListener(scrollview);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(that,NoticeDetails.class);
                // The "id" extra is the key `NoticeDetails` reads to fetch the article.
                intent.putExtra("id",mData.get(position).id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void loadData(int curPage) {
        requestAsynGet(new NAction()
                .setRequestCode(1)
                .setUrl(ApiInterface.NEWS_LISTS)
                .setTypeToken(new TypeToken<List<Home.NOTICE>>() {
                })
                .put("p",curPage)
        );
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                // This unchecked cast depends on the `TypeToken` set in `loadData`.
                setDataToView((List<Home.NOTICE>) bean.Data(), list);
                break;
        }
    }

    @Override
    public BaseAdapter getAdapter(List<Home.NOTICE> mData) {
        return new ViewHolderAdapter<Home.NOTICE>(that, mData, R.layout.item_notice) {
            @Override
            public void fillView(ViewHodler holder, Home.NOTICE mItem, int position) {
                // Each row of `item_notice` shows only the notice title and its time string.
                holder.setText(R.id.title,mItem.title);
                holder.setText(R.id.time,mItem.time);
            }
        };
    }
}
