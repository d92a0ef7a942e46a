/*
 * Fragment version of the paging base: subclasses fetch a page in loadData and hand results to
 * setDataToView. setDataToView installs the adapter, replaces the first page or appends, and then
 * sets the pull-to-refresh modes from the page size. The first page is requested once the view
 * exists. It is requested again when the fragment is shown while still holding no data. Pull down
 * restarts at page 1 and pull up loads the next page. Finishing or cancelling a request ends the
 * refresh animation.
 */
package com.obritor.support.uibase;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.UiUtils;
import com.pulltorefresh.PullToRefreshBase;

import java.util.List;

/**
 * 分页加载<br>
 * T是数据类型
 * 
 */
public abstract class PagingFragment<T> extends BaseFragment implements PullToRefreshBase.OnRefreshListener2{
	protected int curPage = 1;
	protected List<T> mData = null;
	protected BaseAdapter mAdapter;
	protected int pageSize = 1;

	protected boolean canLoad(List<T> mData) {
		return EmptyDeal.isLessThan(mData, pageSize)==false;
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Refetches only when becoming visible with nothing loaded yet.
		if (!hidden&&mData == null) {
			reshPage();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// onViewCreated follows onCreateView, so loadData can already use the views built there.
		if (isFirst()) {
			reshPage();
		}
	}
	
	@Override
	public void requestFinish() {
		Loadfinish();
		super.requestFinish();
	}
	@Override
	public void requestCancel() {
		Loadfinish();
		super.requestCancel();
	}
	protected void Loadfinish() {
		// Stops the loading dialog and, when a pull view is registered, its refresh animation.
		UiUtils.cancelLoadDialog();
		if (pullListView !=null) {
			pullListView.onRefreshComplete();
		}
	}

	protected boolean isFirst() {
		// True on page 1 or before any data is set, so setDataToView treats the result as a first
		// page.
		return curPage == 1||mData==null;
	}

	public abstract void loadData(int curPage);
	public abstract BaseAdapter getAdapter(List<T> mData);

	protected void nextPage() {
		// curPage advances before the request is made, so a failed page is not retried
		// automatically.
		curPage++;
		loadData(curPage);
	}
	protected void reshPage() {
		curPage = 1;
		loadData(curPage);
	}
	

	/**
	 * 设置到view
	 * @param mData
	 */
	protected synchronized void  setDataToView(List<T> mData,AdapterView listView) {
		if (isFirst()) {//第一页
			// The first result installs the adapter over that very list. Later first pages refill
			// it in place. The same list object is not cleared, because clearing would empty it.
			if (this.mData == null) {
				this.mData = mData;//数据
				listView.setAdapter(mAdapter = getAdapter(mData));
			} else {
				if (this.mData != mData) {
					this.mData.clear();
					if (mData != null)
						this.mData.addAll(mData);
				}
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// this.mData is non-null here because isFirst is true whenever it is null.
			if (mData != null)
				this.mData.addAll(mData);
			mAdapter.notifyDataSetChanged();
		}

		// With no pull view there is nothing to toggle. A short page leaves only the pull down;
		// the "no more" toast is skipped on page 1.
		if (canLoad(mData) || pullListView == null) {
			if (pullListView != null)
				pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			if(curPage>1)UiUtils.shortM("没有更多啦~");
		}
	}
	
	/**
	 * 上拉下拉的监听
	 */
	protected PullToRefreshBase pullListView;

	public void setPullListener(PullToRefreshBase pullListView) {
		// Registers this fragment for both pull directions; without it setDataToView leaves pull
		// modes unchanged.
		this.pullListView = pullListView;
		pullListView.setOnRefreshListener(this);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		reshPage();
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		nextPage();
	}
	
}
