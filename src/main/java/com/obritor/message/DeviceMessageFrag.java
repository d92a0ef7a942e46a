/*
 * Lists device notifications kept in a local database, one page of pageSize rows at a time.
 * loadData builds a SQL condition from the selected tab, the search text and the current device
 * number, queries one page and hands it to setDataToView. setDataToView replaces the list for page
 * 1, appends for later pages and adjusts the pull modes. Tapping a grouped row lazily loads its
 * members into that row's status list. Tapping a single row or a member marks it read and opens
 * MessageDetailsAct. Resume, tab changes, search edits, swipe deletes and DataSync NOTICE_
 * notifications all reload from page 1.
 */
package com.obritor.message;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuExpandListView;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.obritor.adapter.DeviceMessageAdapter;
import com.obritor.base.Config;
import com.obritor.base.DataSync;
import com.obritor.base.MyDB;
import com.obritor.bean.DeviceMessage;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.GuidePage;
import com.obritor.support.uibase.PagingFragment;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.UiUtils;
import com.db.orm.dao.AbDBDaoImpl;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshSwipeExpandListView;

import java.util.ArrayList;
import java.util.List;

@ViewInject(R.layout.ui_device_message)
public class DeviceMessageFrag extends PagingFragment<DeviceMessage> implements TextWatcher, DataSync.NotifyListener {

    @ViewInject(click = "tabClick", value = R.id.tag_layout1)
    ViewGroup tag_layout1;
    @ViewInject(click = "tabClick", value = R.id.tag_layout2)
    ViewGroup tag_layout2;
    @ViewInject(click = "tabClick", value = R.id.tag_layout3)
    ViewGroup tag_layout3;

    @ViewInject(click = "tabClick", value = R.id.tag_layout4)
    ViewGroup tag_layout4;
    @ViewInject(R.id.message_listview)
    PullToRefreshSwipeExpandListView message_listview_lay;
    @ViewInject(R.id.search)
    EditText search;

    SwipeMenuExpandListView message_listview;

    DeviceMessageAdapter adapter;

    View currentView;

    AbDBDaoImpl<DeviceMessage> db;

    /**
     * 0 is the default tab and means no exact type filter. tabClick replaces it with the tapped
     * tab's tag.
     */
    int type = 0;

    @Override
    public void initView() {
        // pageSize drives the LIMIT/OFFSET in loadData and the "fewer than a page" check in
        // setDataToView.
        pageSize=15;
        setPullListener(message_listview_lay);

        // Every use of db below opens the database, does one operation and closes it again.
        db = MyDB.createDeviceMessage(mAct);
        GuidePage.showGuide(that, getClass().getName());
        message_listview = message_listview_lay.getRefreshableView();
        // 左滑删除菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(that);
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(getResources().getColor(R.color.white));
                // set item background
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.main)));
                // set item width
                deleteItem.setWidth(UiUtils.dp2px(that, 60));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        // set creator
        message_listview.setMenuCreator(creator);
        message_listview.setOnMenuItemClickListener(new SwipeMenuExpandListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The row is deleted by its id, then the list reloads from page 1, so any later
                // pages that were loaded are dropped.
                db.startWritableDatabase(false);
                db.delete(mData.get(position).id);
                db.closeDatabase();
                loadData(1);
                UiUtils.shortM("删除成功");
            }
        });

        UiUtils.addEmptyView(that, message_listview, R.drawable.ic_no_mess, "暂无通知");
        message_listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                DeviceMessage mess = mData.get(groupPosition);
                // A combine value of "0" marks a single message; any other value makes the row a
                // group. Its members are queried once, newest first, and cached in status, so a
                // null status means "not loaded yet".
                if (!"0".equals(mess.combine)) {
                    if (mess.status == null) {
                        db.startReadableDatabase();
                        List<DeviceMessage> combine = db.queryList(null, "combine=" + mess.combine, null, null, null,
                                "add_time desc", null);

                        mData.get(groupPosition).status = combine;
                        db.closeDatabase();
                    }
                } else {
                    {// 点击了单个会话, 进入会话详细情况页面
                        // A read_status of "1" means unread. It is flipped to "0" and saved before
                        // the detail screen opens.
                        if (mess.read_status.equals("1")) {
                            db.startWritableDatabase(false);
                            mess.read_status = "0";
                            db.update(mess);
                            db.closeDatabase();
                        }
                        Intent intent = new Intent(that, MessageDetailsAct.class);
                        intent.putExtra("item", mess);
                        startActivity(intent);
                    }

                }
                // Returning false lets the list still run its default expand/collapse for the
                // group.
                return false;
            }
        });

        message_listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                Intent intent = new Intent(that, MessageDetailsAct.class);
                // Children come from the status list that the group click filled in when the group
                // was expanded.
                DeviceMessage mess = mData.get(groupPosition).status.get(childPosition);
                if (mess.read_status.equals("1")) {
                    db.startWritableDatabase(false);
                    mess.read_status = "0";
                    db.update(mess);
                    db.closeDatabase();
                }
                intent.putExtra("item", mess);
                startActivity(intent);
                return false;
            }
        });

        initViewFiller();
        mFiller.setOnClickListener(R.id.text_clear, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                search.setText("");
            }
        });
        search.addTextChangedListener(this);
        // The first tab starts as the selected one, matching the default type of 0.
        currentView = tag_layout1;
        // NOTICE_ updates arrive in receiveData, which reloads page 1.
        DataSync.registUpdate(this, DataSync.NOTICE_);
    }

    /**
     * Tapping the tab that is already selected does nothing. Otherwise the indicator line moves to
     * the new tab, whose tag must parse as an integer type, and page 1 is reloaded.
     */
    public void tabClick(View v) {
        if (v != currentView) {
            currentView.findViewById(R.id.tag_line).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.tag_line).setVisibility(View.VISIBLE);
            currentView = v;
            type = Integer.parseInt(v.getTag() + "");
            loadData(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData(1);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button is visible only while the search box has text. Every edit re-runs the
        // query from page 1.
        mFiller.setViewVisible(R.id.text_clear, !EmptyDeal.isEmpy(search));
        if (EmptyDeal.isEmpy(search)) {
            UiUtils.addEmptyView(that, message_listview, R.drawable.ic_no_mess, "暂无通知");
        }
        loadData(1);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    protected synchronized void setDataToView(List<DeviceMessage> data) {
        if (EmptyDeal.isEmpy(data) && !EmptyDeal.isEmpy(search)) {
            UiUtils.addEmptyView(that, message_listview, R.drawable.ic_no_mess, "没有找到与\"" + search.getText().toString() + "\"相关的设备通知~");

        }
        Logger.E(data);

        // On the first page the adapter is created only once. Later first-page loads clear and
        // refill the same mData list in place, so the adapter keeps pointing at it.
        if (isFirst()) {
            if (mData == null) {
                mData = data;
                adapter = getAdapter2(mData);
                message_listview.setAdapter(adapter);
            } else {
                mData.clear();
                if (data != null)
                    mData.addAll(data);
                adapter.notifyDataSetChanged();
            }

        } else {
            if (data != null)
                mData.addAll(data);
            adapter.notifyDataSetChanged();
        }

        // A "no more" toast is shown only when paging past page 1. Otherwise both pull directions
        // are enabled again.
        if (!canLoad(data) && pullListView != null) {// 如果不是第一次加载，无新数据判断为没有更多数据了~
            if (curPage > 1)
                UiUtils.shortM("没有更多了~");
        } else {
            if (pullListView != null)
                pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        }

        // A short page ends paging: with pageSize 15, a load returning 7 rows leaves only
        // pull-to-refresh.
        if (EmptyDeal.isLessThan(data, pageSize)) {
            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        message_listview_lay.onRefreshComplete();
        UiUtils.cancelLoadDialog();
        UiUtils.applySize(that, message_listview);
    }

    @Override
    public void receiveData(int requestCode, Object data) {
        if (requestCode == DataSync.NOTICE_) {
            loadData(1);
        }
    }

    /**
     * 刷新界面
     */
    @Override
    protected void reshPage() {
        // Asks DataSync to fetch notices before the base refresh. A NOTICE_ delivery then reloads
        // the list through receiveData.
        DataSync.getInstance(that).getNotice();
        super.reshPage();
    }

    @Override
    public void loadData(int page) {
        curPage = page;
        db.startReadableDatabase();
        // With type 0 and no search, only rows with type above 1 are listed; a search on tab 0
        // drops the type filter entirely.
        String conditon = "type>1 ";
        if (type != 0) {
            conditon = "type=" + type;
        }

        // 用户输入作为查询参数传入, 不拼接进SQL
        List<String> args = new ArrayList<String>();
        if (!EmptyDeal.isEmpy(search)) {
            String like = "%" + search.getText().toString() + "%";
            // For example, type 3 with the text "abc" gives "type=3 AND (content LIKE ? OR title
            // LIKE ?)" with "%abc%" bound twice. Type 0 gives only the LIKE clause.
            conditon = (type == 0 ? "" : conditon + " AND ") + "(content LIKE ? OR title LIKE ?)";
            args.add(like);
            args.add(like);
        }

        // Only rows whose combine equals their service_id are listed at top level. The device
        // number is bound last, so the args order must match the order of the placeholders.
        conditon += " AND device_message.combine = device_message.service_id";
        conditon += " AND vins_no=?";
        args.add(String.valueOf(Config.getLoginInfo().getVins_no()));

        Logger.E("查询条件:" + conditon);

        // The page window comes from the ORDER BY text: page 3 with pageSize 15 gives "limit 15
        // offset 30", newest first.
        List<DeviceMessage> data = db.queryList(null, conditon, args.toArray(new String[0]), null, null, "add_time desc limit " + pageSize + " offset " + (page - 1) * pageSize, null);
        db.closeDatabase();

        setDataToView(data);
    }

    /**
     * Assigns both the adapter and mData as side effects, so setDataToView's later
     * notifyDataSetChanged calls refer to this adapter and list.
     */
    public DeviceMessageAdapter getAdapter2(List<DeviceMessage> data) {
        return adapter = new DeviceMessageAdapter(that, mData = data);
    }

    @Override
    public BaseAdapter getAdapter(List<DeviceMessage> data) {
        // This override yields no adapter; the list is wired through getAdapter2 in setDataToView
        // instead.
        return null;
    }
}
