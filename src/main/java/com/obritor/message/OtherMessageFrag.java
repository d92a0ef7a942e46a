/*
 * Shows device notices of type 1 from the local database as a paged, searchable expandable list
 * with swipe-to-delete. loadData builds a SQL condition from the search box, reads one page
 * ordered by add_time newest first, and hands it to setDataToView. setDataToView either replaces
 * or extends the shared mData list behind the adapter, then sets which pull directions are
 * allowed. Deleting, typing, resuming and each non-empty NOTICE_ event all reload from page 1. The
 * DAO is opened before and closed after each single read or write.
 */
package com.obritor.message;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuExpandListView;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.obritor.adapter.DeviceMessageAdapter;
import com.obritor.base.DataSync;
import com.obritor.base.MyDB;
import com.obritor.bean.DeviceMessage;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.PagingFragment;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.UiUtils;
import com.db.orm.dao.AbDBDaoImpl;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshSwipeExpandListView;

import java.util.List;

/**
 * Fragment listing type=1 device messages from the local database, pageSize rows per page,
 * filtered by the search box and refreshed on DataSync.NOTICE_.
 */
@ViewInject(value = R.layout.ui_other_message)
public class OtherMessageFrag extends PagingFragment<DeviceMessage> implements TextWatcher ,DataSync.NotifyListener {
	@ViewInject(value = R.id.other_message_listview)
	PullToRefreshSwipeExpandListView message_listview_lay;
	SwipeMenuExpandListView message_listview;
	
	DeviceMessageAdapter adapter;
	@ViewInject(R.id.search)
	EditText search;
	AbDBDaoImpl<DeviceMessage> db;
	@Override
	public void initView() {
		// pageSize is used twice: as the SQL limit and offset in loadData, and in the short-page
		// check in setDataToView.
		pageSize=15;
		initViewFiller();
		setPullListener(message_listview_lay);
		db=MyDB.createDeviceMessage(mAct);
		message_listview=message_listview_lay.getRefreshableView();
	
		message_listview.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// The swipe menu has one delete item, 60dp wide. Its click handler below treats
				// the position as an index into mData.
				SwipeMenuItem deleteItem = new SwipeMenuItem(that);
				// set item title
				deleteItem.setTitle("删除");
				deleteItem.setTitleColor(getResources().getColor(R.color.white));
				// set item background
				deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.main)));
				// set item width
				deleteItem.setWidth(UiUtils.dp2px(that,60));
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		});
		// delete the message on menu item click
		message_listview.setOnMenuItemClickListener(new SwipeMenuExpandListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The row is deleted by its id, and then page 1 is reloaded, so the list matches
				// the database again and paging starts over.
				db.startWritableDatabase(false);
				db.delete(mData.get(position).id);
				db.closeDatabase();
				loadData(1);
				UiUtils.shortM("删除成功");
			}
		});
	
		UiUtils.addEmptyView(that, message_listview, R.drawable.ic_no_mess, "暂无通知");
		mFiller.setOnClickListener(R.id.text_clear, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search.setText("");
			}
		});
		message_listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				DeviceMessage mess=mData.get(groupPosition);
				// Only a message whose read_status is "1" is changed to "0" and saved. Returning
				// false leaves the default group-click handling in place after the detail screen
				// starts.
				if(mess.read_status.equals("1")){
					db.startWritableDatabase(false);
					mess.read_status="0";
					db.update(mess);
					db.closeDatabase();
					adapter.notifyDataSetChanged();
				}
				Intent intent=new Intent(that,MessageDetailsAct.class);
				// putExtra takes the DeviceMessage object itself, so DeviceMessage must be
				// Serializable or Parcelable.
				intent.putExtra("item" , mess);
				startActivity(intent);
				return false;
			}
		});
		search.addTextChangedListener(this);
		// NOTICE_ must match the check in receiveData.
		DataSync.registUpdate(this, DataSync.NOTICE_);//注册通知更新事件
	}
	
	@Override
	protected void reshPage() {
		// A DataSync notice fetch starts first, and then the base class goes on with its own
		// refresh.
		DataSync.getInstance(that).getNotice();
		super.reshPage();
	}


	protected synchronized void setDataToView(List<DeviceMessage> mData) {
		// The search-specific empty text appears only when the page is empty and the query is
		// non-empty. onTextChanged puts back the default text once the query is cleared.
		if (EmptyDeal.isEmpy(mData) && !EmptyDeal.isEmpy(search)) {// 搜索无结果时显示提示
			UiUtils.addEmptyView(that, this.message_listview, R.drawable.ic_no_mess,
					"没有找到与\"" + search.getText().toString() + "\"相关的设备通知~");
		}
		
		Logger.E(mData);
		// The first call makes the incoming list itself the adapter's backing list. Later
		// first-page loads clear and refill that same list, so the adapter keeps its reference.
		// Other pages are appended.
		if (isFirst()) {
			if (this.mData == null) {
				this.message_listview.setAdapter(adapter = getAdapter2(this.mData = mData));
			} else {//避免内存申请
				this.mData.clear();
				if (mData != null)
					this.mData.addAll(mData);
				adapter.notifyDataSetChanged();
			}
		} else {
			if (mData != null)
				this.mData.addAll(mData);
			adapter.notifyDataSetChanged();
		}
		// If canLoad rejects this page past page 1, a "no more" toast shows. Otherwise pulling in
		// both directions is turned back on.
		if (!canLoad(mData) && pullListView != null) {
			if (curPage > 1)
				UiUtils.shortM("没有更多了~");
		} else {
			if (pullListView != null)
				pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		}

		// This runs after the branch above, so it wins there. For example, 9 rows with pageSize 15
		// allows only pull-down refresh.
		if (EmptyDeal.isLessThan(mData, pageSize))// 如果数据量小于一页 只允许下拉 以便刷新数据
			pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// The refresh indicator and the load dialog are closed whatever the result.
		message_listview_lay.onRefreshComplete();
		UiUtils.cancelLoadDialog();
		UiUtils.applySize(that, (message_listview));
		
	}

	@Override
	public void receiveData(int requestCode, Object data) {
		// Any non-empty NOTICE_ payload resets to page 1.
		if (requestCode == DataSync.NOTICE_&&!EmptyDeal.isEmpy(data)) {//有 一条数据 刷新一次
			loadData(1);
		}
	}

	@Override
	public void loadData(final int curPage) {
		// curPage is stored before the query so that the page checks in setDataToView see the new
		// page.
		this.curPage=curPage;//更新页码
		db.startReadableDatabase();
		String cond="type=1";
		// For the search text it's the condition becomes: type=1 AND (content LIKE '%it''s%' OR
		// title LIKE '%it''s%'). The %% in the format string gives a literal %.
		if(!EmptyDeal.isEmpy(search))
			// 单引号转义，避免破坏查询语句
			cond+=" AND "+String.format("(content LIKE '%%%1$s%%' OR title LIKE '%%%1$s%%')", search.getText().toString().replace("'", "''"));
		Logger.E("查询条件:"+cond);
		// The order-by argument also carries paging. For example, page 3 with pageSize 15 gives
		// "add_time desc limit 15 offset 30".
		List<DeviceMessage> messList=db.queryList(null, 
				cond, 
				null,
				null,
				null, 
				"add_time desc limit "+pageSize+" offset "+(curPage-1)*pageSize,
				null);
		db.closeDatabase();
		setDataToView(messList);
	}

	/**
	 * setDataToView builds its adapter here and stores both the list and the adapter in fields.
	 * getAdapter returns null.
	 */
	public DeviceMessageAdapter getAdapter2(List<DeviceMessage> mData) {
		this.mData=mData;
		return adapter=new DeviceMessageAdapter(that, mData,true);
	}
	
	@Override
	public BaseAdapter getAdapter(List<DeviceMessage> mData) {
		return null;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear button shows only while the search box has text. Every text change reloads
		// page 1.
		mFiller.setViewVisible(R.id.text_clear, !EmptyDeal.isEmpy(search));
		if (EmptyDeal.isEmpy(search))
			UiUtils.addEmptyView(that, message_listview, R.drawable.ic_no_mess, "暂无通知");
		loadData(1);
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads page 1, so read-state and delete changes made elsewhere show up.
		loadData(1);
	}
	
}
