/*
 * Loads data page by page into an adapter view for an activity, with pull-to-refresh. Subclasses
 * fetch a page in loadData and pass the result to setDataToView. That method installs the adapter,
 * replaces the first page or appends, then sets the pull modes from the page size. Pull down
 * restarts at page 1, pull up asks for the next page, and finishing or cancelling a request ends
 * the refresh animation. onResume refetches only while on page 1 or before any data exists.
 */
package com.obritor.support.uibase;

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
public abstract class PagingActivity<T> extends BaseActivity implements PullToRefreshBase.OnRefreshListener2{
	protected int curPage = 1;
	protected List<T> mData = null;
	protected BaseAdapter mAdapter;
	/**
	 * canLoad compares each returned page against this through EmptyDeal.isLessThan; subclasses
	 * set it to their page length.
	 */
	protected int pageSize = 1;

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirst()) {
			reshPage();
		}
	}

	@Override
	protected void initView() {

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
	/**
	 * Stops the loading dialog and, when a pull view is registered, its refresh animation.
	 */
	protected void Loadfinish() {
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
	public void nextPage() {
		// curPage advances before the request; reload refetches whatever curPage now holds.
		curPage++;
		loadData(curPage);
	}
	public void reshPage() {
		curPage = 1;
		loadData(curPage);
	}

	protected boolean canLoad(List<T> mData) {
		return EmptyDeal.isLessThan(mData, pageSize)==false;
	}

	/**
	 * 设置到view
	 * @param mData
	 */
	protected synchronized void  setDataToView(List<T> mData,AdapterView listView) {
		if (isFirst()) {//第一页
			// The first result installs the adapter over that very list. Later first pages refill
			// it in place so the adapter keeps its list. The same list object is not cleared,
			// because clearing would empty it.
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
		// Without a pull view, nothing else happens. A short page leaves only the pull down; the
		// "no more" toast shows only after page 1.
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
	PullToRefreshBase pullListView;
	/**
	 * Without this call setDataToView leaves pull modes unchanged.
	 */
	public void setPullListener(PullToRefreshBase pullListView) {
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
	@Override
	protected void reload() {
		// Refetches the current page without changing curPage.
		loadData(curPage);
	}
}
