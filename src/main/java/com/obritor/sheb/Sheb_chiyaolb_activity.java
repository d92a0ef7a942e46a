/*
 * Shows the device's reminder entries, each a dash-joined string, as a list with an on/off toggle
 * and a repeat summary, and opens Sheb_chiyao2_activity to add or edit one. loadData reads the
 * cached device info from Config and binds its reminder list. Toggling a row rewrites that entry
 * in the shared remind list, and wanc posts the whole list as JSON. On status 1, nofityUpdate
 * writes the list back into the cached device info, and the page is refreshed either way.
 */
package com.obritor.sheb;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.PeidaiRen;
import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.utils.Utils;
import com.google.gson.Gson;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@ViewInject(R.layout.ui_sheb_chiyao2)
public class Sheb_chiyaolb_activity extends PagingActivity {

	@ViewInject(R.id.list)
	PullToRefreshListView chiyaoguanli_liebiao;

	@ViewInject(value = R.id.tianjiaxindizhi_tv, click = "tianjiadizhi")
	TextView tianjiaxindizhi_tv;

	PeidaiRen ren;

	/**
	 * Reminder strings from the cached device settings, shared by the adapter, the toggle handlers
	 * and wanc, so a toggle edits exactly what is later posted and saved.
	 */
	List<String> remind = new ArrayList<>();

	// 初始化
	@Override
	public void initView() {
		setTitle(getIntent().getStringExtra("Bt"));
		setPullListener(chiyaoguanli_liebiao);
		UiUtils.addEmptyView(this,
				chiyaoguanli_liebiao.getRefreshableView(),
				"暂无提醒信息");
	}

	// 加载数据
	@Override
	public void loadData(int curPage) {
		ren = Config.getDeviceInfo(this);
		// Reassigned on every load, so the adapter built next sees the latest cached reminders.
		remind = ren.setting.getDRINKREMIND();
		setDataToView(remind,
				chiyaoguanli_liebiao.getRefreshableView());

		chiyaoguanli_liebiao.setMode(PullToRefreshBase.Mode.DISABLED);
		chiyaoguanli_liebiao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Sheb_chiyaolb_activity.this,
						Sheb_chiyao2_activity.class);
				intent.putExtra("Bt", getIntent().getStringExtra("Bt"));
				// Editing opens with Type "1" and the entry index under "Re", taken as the clicked
				// position less one.
				intent.putExtra("Re", position - 1);
				intent.putExtra("Type", "1");
				startActivity(intent);
			}
		});

	}

	public void tianjiadizhi(View view) {
		Intent intent = new Intent(this, Sheb_chiyao2_activity.class);
		intent.putExtra("Type", "0");
		intent.putExtra("Bt", getIntent().getStringExtra("Bt"));
		startActivity(intent);
	}

	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		switch (requestCode) {
		case 1:
			UiUtils.shortM(bean.msg);
			if (bean.status == 1) {

				// Only a successful post persists the edited list to the cached device info.
				ren.setting.setDRINKREMIND(remind);

				Config.updateDeviceInfo(this, ren);
			}
			reshPage();
			break;
		default:
			break;
		}
		super.nofityUpdate(requestCode, bean);
	}

	// 设置Adapter
	@Override
	public BaseAdapter getAdapter(List mData) {

		// Binds the remind field rather than mData, so row edits land in the list that wanc sends.
		return new ViewHolderAdapter<String>(this, remind,
				R.layout.item_sheb_chiyao) {
			@Override
			public void fillView(ViewHodler holder, String mItem, int position) {
				// Each entry splits on "-" into display text, enabled flag, repeat flag and a
				// seven-character day mask; e.g. "X-1-1-0111110" gives a checked toggle and "重复,
				// 一二三四五".
				final String[] rem = mItem.split("-");

				final ToggleButton sb_tb_cy = (ToggleButton) holder
						.getView(R.id.sb_tb_cy);

				holder.setText(R.id.sb_tex1_cy, rem[0]);

				if (rem[1].equals("1")) {
					sb_tb_cy.setChecked(true);
					// Kept unfocusable so the row itself still receives list item clicks.
					sb_tb_cy.setFocusable(false);
				} else {
					sb_tb_cy.setChecked(false);
					sb_tb_cy.setFocusable(false);
				}
				sb_tb_cy.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (sb_tb_cy.isChecked()) {
							rem[1] = "1";
						} else if (!sb_tb_cy.isChecked()) {
							rem[1] = "0";
						}
						remind.set(position, Utils.conn_arr(rem, "-"));

						wanc();

					}
				});

				if (rem[2].equals("0")) {
					holder.setText(R.id.sb_tex2_cy, "不重复 ");
				} else if (!rem[2].equals("0")) {
					String text = "";
					// Mask positions 0 to 6 map to Sunday through Saturday, and a day is listed
					// only when its character is "1".
					if (rem[3].substring(0, 1).trim().equals("1")) {
						text = text + "日";
					}
					if (rem[3].substring(1, 2).trim().equals("1")) {
						text = text + "一";
					}
					if (rem[3].substring(2, 3).trim().equals("1")) {
						text = text + "二";
					}
					if (rem[3].substring(3, 4).trim().equals("1")) {
						text = text + "三";
					}
					if (rem[3].substring(4, 5).trim().equals("1")) {
						text = text + "四";
					}
					if (rem[3].substring(5, 6).trim().equals("1")) {
						text = text + "五";
					}
					if (rem[3].substring(6, 7).trim().equals("1")) {
						text = text + "六";
					}

					holder.setText(R.id.sb_tex2_cy, "重复, " + text);
				}

			}
		};
	}

	// 提交修改信息
	private void wanc() {
		UiUtils.showLoadDialog(Sheb_chiyaolb_activity.this);
		Gson gson = new Gson();
		NAction action = Config.getConfNAction();
		action.setUrl(ApiInterface.LOAD_18);
		action.setRequestCode(1);
		// Request code 1 routes the reply to nofityUpdate.
		action.put("drinkremaid", gson.toJson(remind));
		requestAsynPost(action);
	}

	@Override
	protected void onResume() {
		reshPage();
		super.onResume();
	}

}
