/*
 * Lists the nicknames of users linked to the device. onCreate refreshes the page, and loadData
 * calls huoqu to GET the relation list. Gson parses the reply through the TypeToken into
 * Sheb_guanlianyh objects. On status 1, nofityUpdate binds them through getAdapter.
 */
package com.obritor.sheb;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Sheb_guanlianyh;
import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.UiUtils;
import com.google.gson.reflect.TypeToken;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class Sheb_guanlianyh_activity extends PagingActivity<Sheb_guanlianyh> {

	@ViewInject(R.id.pull_list)
	PullToRefreshListView pull_list;

	// 初始化数据
	List<Sheb_guanlianyh> guanlianyhs = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_sheb_guanlianyh);
		super.onCreate(savedInstanceState);

		setTitle("关联用户");

		reshPage();
		setPullListener(pull_list);

	}

	// 加载数据
	@Override
	public void loadData(int curPage) {
		huoqu();
	}

	// 设置Adapter
	@Override
	public BaseAdapter getAdapter(List<Sheb_guanlianyh> mData) {
		return new ViewHolderAdapter<Sheb_guanlianyh>(this, mData,
				R.layout.item_sheb_guanlianyh) {

			@Override
			public void fillView(ViewHodler holder, Sheb_guanlianyh mItem,
					int position) {
				holder.setText(R.id.guanlian_text, mItem.getNickname());
			}

		};
	}

	/**
	 * 获取关联用户列表数据
	 */
	private void huoqu() {
		UiUtils.showLoadDialog(this);
		NAction action = Config.getConfNAction();
		action.setUrl(ApiInterface.RELATION_LIST);
		action.setRequestCode(1);
		// An anonymous TypeToken subclass keeps the List<Sheb_guanlianyh> element type, which Gson
		// needs to parse a generic list.
		action.setTypeToken(new TypeToken<List<Sheb_guanlianyh>>() {
		});
		requestAsynGet(action);
	}

	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		switch (requestCode) {
		case 1:
			// Any status other than 1 leaves the list as it was.
			if (bean.status == 1) {
				guanlianyhs = (List<Sheb_guanlianyh>) bean.Data();
				setDataToView(guanlianyhs,
						pull_list.getRefreshableView());
				// Pull gestures are turned off once data arrives, so further reloads come from
				// reshPage rather than a pull.
				pull_list.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			break;
		default:
			break;
		}
		super.nofityUpdate(requestCode, bean);
	}

}
