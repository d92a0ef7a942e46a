/*
 * Shows and edits the list of up to three family numbers held in the cached device info. loadData
 * reads the list from the device info and binds it through getAdapter. Adding, deleting and
 * switching the default entry all change guanlianyhs in place, then qinqinhao posts the whole
 * list. The reply reaches nofityUpdate as request code 1. On status 1 the list is stored back into
 * the device info; otherwise it is rebuilt from a fresh read of that info.
 */
package com.obritor.sheb;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.PeidaiRen;
import com.obritor.bean.PeidaiRen.SOS.QINQING;
import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.ComplexEventAdapter;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.UiUtils;
import com.google.gson.Gson;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class Sheb_qinqinhm_activity extends PagingActivity<QINQING> implements OnClickListener {

	@ViewInject(R.id.sheb_no_qinqinhao)
	LinearLayout sheb_no_qinqinhao;
	@ViewInject(R.id.rightText)
	TextView rightText;
	@ViewInject(R.id.pull_list)
	PullToRefreshListView pull_list;
	@ViewInject(click = "onClick", value = R.id.qqh_add)
	TextView qqh_add;
	@ViewInject(click = "onClick", value = R.id.qqh_del)
	TextView qqh_del;
	@ViewInject(click = "onClick", value = R.id.tanjia)
	TextView tanjia;
	ToggleButton qinqinh_toggleButton1;
	PeidaiRen ren;
	/**
	 * Working list the adapter shows; after loadData it is the same object as ren.sos.list, so
	 * edits made in place also change ren's list before any request answers.
	 */
	List<QINQING> guanlianyhs = new ArrayList<QINQING>();
	
	Dialog dialog;
	/**
	 * Row chosen with the setdefault checkbox for deletion, or -1 when none is chosen.
	 */
	int selectedIndex=-1;
	/**
	 * Row whose toggle shows the default number, or -1 until a row with j "1" has been drawn.
	 */
	int defaultIndex=-1;
	ComplexEventAdapter adapter;
	EditText add_xingming;
	EditText add_haoma;

	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.ui_sheb_qinqinhm);
		super.onCreate(arg0);
		// Read once here; nofityUpdate writes the changed list back through
		// Config.updateDeviceInfo.
		ren = Config.getDeviceInfo(this);
		setTitle("亲情号码");
		reshPage();
		setPullListener(pull_list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//添加亲情号码;
		case R.id.tanjia:
		case R.id.qqh_add:
			// At most three numbers: with three entries a message is shown and the add dialog is
			// not opened.
			if (guanlianyhs.size()==3) {
				UiUtils.shortM("亲情号不能多于三条");
				break;
			}
			View popView = getLayoutInflater().inflate(R.layout.pop_sheb_qinqinhao, null);
			final Dialog dlg = 	UiUtils.createDialog(this, popView, R.style.dialog2, R.style.bottomInWindowAnim, true);
		    Window window=dlg.getWindow();
		    add_xingming = (EditText) window.findViewById(R.id.add_xingming);
		    add_haoma = (EditText) window.findViewById(R.id.add_haoma);
		    Button submit = (Button) window.findViewById(R.id.submit);
		    submit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the length is checked. An 11-character entry is accepted; any other
					// length shows a format error and leaves the dialog open.
					if (add_haoma.getText().toString().length()==11) {
						// The first number added to an empty list becomes the default with j "1";
						// every later one gets "0".
						if (guanlianyhs.size()==0) {
							QINQING qinqinghao = new QINQING(add_haoma.getText().toString(), add_xingming.getText().toString(), "1");
							 guanlianyhs.add(qinqinghao);
						}else if (guanlianyhs.size()>0) {
							QINQING qinqinghao = new QINQING(add_haoma.getText().toString(), add_xingming.getText().toString(), "0");
							 guanlianyhs.add(qinqinghao);
						}
						// The entry is already added locally before the request; a failed request
						// puts the saved list back (nofityUpdate).
						qinqinhao();
						dlg.dismiss();
					}else {
						UiUtils.shortM("号码格式不对");
					}
				}
			});
			break;
		//取消亲情号码;
		case R.id.qqh_del:
				 dialog = UiUtils.createDialog(Sheb_qinqinhm_activity.this, true, "是否取消亲情号", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletion is refused when no row is selected, when only one number
						// remains, or when the selected row is the default. Otherwise the row is
						// removed and the list posted.
						if (selectedIndex==-1) {
							UiUtils.shortM("没有选择被删除的号码");
							dialog.dismiss();
						}else if (guanlianyhs.size()==1) {
							UiUtils.shortM("亲情号不能少于一条");
							dialog.dismiss();
						}else if (guanlianyhs.get(selectedIndex).j.equals("1")) {
							UiUtils.shortM("该亲情号为默认亲情号");
							dialog.dismiss();
						}else {
							guanlianyhs.remove(selectedIndex);
							// Positions shift after a removal, so the selection is cleared rather
							// than left pointing at the next row.
							selectedIndex=-1;
							qinqinhao();
							dialog.dismiss();
						}
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			break;
		}
	}

	@Override
	public void loadData(int curPage) {
		if (ren.sos != null) {
			// Plain assignment, so the list is shared with ren rather than copied.
			guanlianyhs = ren.sos.list;
		}else if (ren.sos==null) {
			// Without SOS data the empty hint is shown and guanlianyhs keeps its current contents.
			sheb_no_qinqinhao.setVisibility(View.VISIBLE);
		}
		
		setDataToView(guanlianyhs, pull_list.getRefreshableView());
		// Pulling is switched off because the rows come from the cached device info, not from a
		// paged request.
		pull_list.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	/**
	 * 重写此方法, 对item进行赋值
	 * 
	 */
	@Override
	public BaseAdapter getAdapter(List<QINQING> mData) {
		adapter = new ComplexEventAdapter<QINQING>(this, mData, R.layout.item_sheb_qinqinh) {
			@Override
			public void fillView(ViewHodler holder, QINQING mItem, final int position) {
				// fillView runs for every row drawn, so the add button takes the state set by the
				// last row filled. Drawing index 2, the third number, greys out and disables add;
				// rows 0 and 1 enable it again.
				if (position==2) {
					qqh_add.setClickable(false);
					qqh_add.setBackgroundColor(getResources().getColor(R.color.text4));
				}else if (position<2) {
					qqh_add.setClickable(true);
					qqh_add.setBackgroundColor(getResources().getColor(R.color.chengse));
				}
				// Delete is clickable only while a row is selected.
				if (selectedIndex==-1) {
					qqh_del.setClickable(false);
					qqh_del.setBackgroundColor(getResources().getColor(R.color.text4));
				} else if (selectedIndex>-1 ) {
					qqh_del.setClickable(true);
					qqh_del.setBackgroundColor(getResources().getColor(R.color.chengse));
				} 
				final CheckBox setdefault = (CheckBox) holder.getView(R.id.setdefault);
				qinqinh_toggleButton1 = (ToggleButton) holder.getView(R.id.qinqinh_toggleButton1);
				holder.setText(R.id.qinqinh_tex1, guanlianyhs.get(position).n);
				holder.setText(R.id.qinqinh_tex2, guanlianyhs.get(position).m);
				// A row with j "1" records itself as defaultIndex. Once set, defaultIndex decides
				// which single toggle is on: with defaultIndex 1, row 1 is on and rows 0 and 2 are
				// off.
				if (guanlianyhs.get(position).j.equals("1")) {
					defaultIndex=position;
					qinqinh_toggleButton1.setChecked(true);
				} else
					qinqinh_toggleButton1.setChecked(false);
				if (defaultIndex!=-1) {
					if (defaultIndex==position) {
						qinqinh_toggleButton1.setChecked(true);
					}else {
						qinqinh_toggleButton1.setChecked(false);
					}
				}
				// The checkbox mirrors selectedIndex, so only the selected row shows as checked.
				if (position==selectedIndex) {
					setdefault.setChecked(true);
				}else {
					setdefault.setChecked(false);
				}
			}
		};
		// Only the checkbox and the toggle report clicks to onItemChildClick.
		adapter.addClickListener(R.id.setdefault);
		adapter.addClickListener(R.id.qinqinh_toggleButton1);
		adapter.addOnItemChildClickListener(new  ComplexEventAdapter.OnItemChildClickListener<QINQING>() {

			@Override
			public void onItemChildClick(final int position, List<QINQING> data,
					QINQING mItem, View v) {
				switch (v.getId()) {
				case R.id.setdefault:
					if (adapter!=null) {
						// Checking a box selects its row. Unchecking leaves selectedIndex
						// unchanged, and the redraw then checks that row's box again.
						if (((CheckBox)v).isChecked()) {
							selectedIndex=position;
						}
						adapter.notifyDataSetChanged();
				 }
					break;
				case R.id.qinqinh_toggleButton1:
					if (adapter!=null) {
						//选中的是之前的，直接return
						if (defaultIndex==position) {
							UiUtils.shortM("默认亲情号须有一个");
							 ((ToggleButton)v).setChecked(true);
							break;
						}else {
							// The tapped row becomes the only entry with j "1", and every other
							// entry is set to "0" before the list is posted.
							defaultIndex=position;
							guanlianyhs.get(defaultIndex).j="1";
							for (int i = 0; i < guanlianyhs.size(); i++) {
								if (i!=defaultIndex) {
									guanlianyhs.get(i).j="0";
								}
							}
							qinqinhao();
						}
						adapter.notifyDataSetChanged();
				 }
					break;
				}
			}
		});
		return adapter;
	}

//	设置亲情号码;
	private void qinqinhao() {
		// Sends the full list rather than the single change: Gson turns it into a JSON array under
		// "list", with "c" set to "1". The reply comes to nofityUpdate as request code 1.
		UiUtils.showLoadDialog(this);
		Gson gson = new Gson();
		NAction action = Config.getConfNAction();
		action.setUrl(ApiInterface.LOAD_PACKAGE_17);
		action.setRequestCode(1);
		action.put("c", "1");
		action.put("list", gson.toJson(guanlianyhs));
		requestAsynPost(action);
	}
	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		switch (requestCode) {
		case 1:
			UiUtils.shortM(bean.msg);
			// Only on success is the list written back into the cached device info and the empty
			// hint hidden; on failure the list shown goes back to the saved numbers.
			if (bean.status == 1) {
				// A device that had no SOS data gets one, so the new list has a place in the
				// stored device info.
				if (ren.sos==null) {
					ren.sos = new PeidaiRen.SOS();					
				}
				ren.sos.list = guanlianyhs;
				Config.updateDeviceInfo(this, ren);
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				sheb_no_qinqinhao.setVisibility(View.GONE);
			}else {
				// On a failed status the device info is read again and its list copied into
				// guanlianyhs. defaultIndex is reset so the next redraw takes the default from j.
				PeidaiRen saved = Config.getDeviceInfo(this);
				guanlianyhs.clear();
				if (saved.sos != null)
					guanlianyhs.addAll(saved.sos.list);
				defaultIndex = -1;
				adapter.notifyDataSetChanged();
			}
			break;
		case 202:
			// Request code 202 replaces the working list with the SOS data carried in the reply
			// and binds it again.
			guanlianyhs = ((PeidaiRen.SOS) bean.Data()).list;
			setDataToView(guanlianyhs, pull_list.getRefreshableView());
			break;
		}
		super.nofityUpdate(requestCode, bean);
	}

	@Override
	public void loadFaild(int requestCode, BaseBean bean) {
		// A request that fails on the way is handled as a failing status.
		nofityUpdate(requestCode, bean);
	}
}
