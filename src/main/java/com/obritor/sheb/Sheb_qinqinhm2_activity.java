/*
 * Shows and edits a device's list of up to three family numbers, each a DeviceV2.PHB holding a
 * number, a name and an auto-answer flag of "1" or "0". loadData takes the list from the device
 * info kept by Config and binds it through the adapter from getAdapter, whose rows also set the
 * state of the add and delete buttons. Every change (adding, deleting or flipping a row's toggle)
 * first edits guanlianyhs in memory and then posts the whole list through qinqinhao. nofityUpdate
 * then either stores that list in the device info or puts the stored one back.
 */
package com.obritor.sheb;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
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
import com.obritor.bean.DeviceV2;
import com.obritor.bean.PeidaiRen;
import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.ComplexEventAdapter;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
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

public class Sheb_qinqinhm2_activity extends PagingActivity<DeviceV2.PHB> implements View.OnClickListener{
	@ViewInject(R.id.pull_list)
	PullToRefreshListView pull_list;
	ComplexEventAdapter adapter;
	@ViewInject(R.id.rightText)
	TextView rightText;
	@ViewInject(R.id.sheb_no_qinqinhao)
	LinearLayout sheb_no_qinqinhao;
	Dialog dialog;
	@ViewInject(click = "onClick",value = R.id.tanjia)
	TextView  tanjia;
	@ViewInject(click = "onClick",value = R.id.qqh_add)
	TextView  qqh_add;
	@ViewInject(click = "onClick",value = R.id.qqh_del)
	TextView  qqh_del;
	@ViewInject(R.id.v_b)
	TextView v_b;
	@ViewInject(R.id.v_s)
	TextView v_s;
	PeidaiRen ren;
	/**
	 * Working list shown in the rows and sent to the server; loadData replaces it with the
	 * device's stored list when one exists.
	 */
	List<DeviceV2.PHB> guanlianyhs = new ArrayList<DeviceV2.PHB>();
	EditText add_haoma,add_xingming;
	/**
	 * selectedIndex is the row picked for deletion, or -1 when none is picked; fillView uses it to
	 * enable or grey out the delete button.
	 */
	int  selectedIndex=-1,spareIndex=-1;
	String type="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_sheb_qinqinhm);
		super.onCreate(savedInstanceState);
		UiUtils.addEmptyView(this, pull_list.getRefreshableView(), "暂无亲情号码");
		towsz();
		ren = Config.getDeviceInfo(this);
		setTitle("亲情号码");
		reshPage();
		setPullListener(pull_list);
	}
	/**
	 * Sets the header texts and starts the delete button disabled and grey, since no row is
	 * selected yet.
	 */
	private void towsz() {
		v_s.setText("自动接听");
		v_b.setText("点击开关按钮设置是否为自动接听号码。亲情号码最多添加3个。");
		qqh_del.setClickable(false);
		qqh_del.setBackgroundColor(getResources().getColor(R.color.text4));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qqh_del:
			if (selectedIndex==-1) {
				UiUtils.shortM("没有选择被删除的号码");
				return;
			}
			 dialog = UiUtils.createDialog(this, true, "是否取消亲情号", new View.OnClickListener() {
			 @Override
				public void onClick(View v) {
				// selectedIndex is an int, so this removes by position; resetting it to -1 greys
				// out the delete button on the next redraw.
				guanlianyhs.remove(selectedIndex);
				selectedIndex=-1;
				qinqinhao();
				dialog.dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
			break;
			case R.id.qqh_add:
			case R.id.tanjia:
		    type="2";
			// The limit is checked before the dialog opens, so with three entries no dialog
			// appears.
			if (guanlianyhs.size()==3) {
				UiUtils.shortM("亲情号不能多于三条");
				return;
			}
	        View popView = getLayoutInflater().inflate(R.layout.pop_sheb_qinqinhao, null);
		    	final Dialog addDialog= UiUtils.createDialog(that, popView, R.style.dialog2, R.style.bottomInWindowAnim, true);
		    	Window window = addDialog.getWindow();
		    	add_xingming=(EditText) window.findViewById(R.id.add_xingming);
		    	add_haoma=(EditText) window.findViewById(R.id.add_haoma);
		    	Button submit=(Button) window.findViewById(R.id.submit);
		    	submit.setOnClickListener(new View.OnClickListener() {
	                 @Override
	                 public void onClick(View v) {
	                	 // Only the length is checked: an entry of 11 characters is accepted, and
	                	 // anything else shows a format message and leaves the dialog open.
	                	 if (add_haoma.getText().toString().length()==11) {
		                	 // The first number added to an empty list gets auto-answer "1"; a
		                	 // number added to a list of one or two entries gets "0".
		                	 if (guanlianyhs.size()==0) {
		                		 DeviceV2.PHB qinqinghao= new DeviceV2.PHB(add_haoma.getText().toString(), add_xingming.getText().toString(), "1");
		                		 guanlianyhs.add(qinqinghao);
							}
		                	 else  if (guanlianyhs.size()>0) {
		                		 DeviceV2.PHB qinqinghao= new DeviceV2.PHB(add_haoma.getText().toString(), add_xingming.getText().toString(), "0");
		                		 guanlianyhs.add(qinqinghao);
							}
		     	  				// The list is posted at once, and the dialog closes without
		     	  				// waiting for the reply.
		     	  				qinqinhao();
		     	  			
	     	  				addDialog.dismiss();
						}else {
							UiUtils.shortM("号码格式不对");
						}
	                } });
		    	
		   break;
		default:
			break;
		}
		
	}
	@Override
	public void loadData(int curPage) {
		// curPage is not used, and the whole stored list is bound in one go. With no stored list
		// the empty-state layout is shown and the current guanlianyhs is bound.
		if (ren.setting.getPHB()!=null) {
			guanlianyhs=ren.setting.getPHB();
		}else {
		   if (ren.setting.getPHB()==null ) {
			sheb_no_qinqinhao.setVisibility(View.VISIBLE);
		  }
		}
		setDataToView(guanlianyhs , pull_list.getRefreshableView());
		pull_list.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	@Override
	public BaseAdapter getAdapter(List<DeviceV2.PHB> data) {
		return new ViewHolderAdapter<DeviceV2.PHB>(this, data, R.layout.item_sheb_qinqinh) {
			@Override
			public void fillView(ViewHodler holder, final DeviceV2.PHB mItem,final int pos) {
				// Drawing position 2, the third and last allowed row, disables the add button,
				// while drawing row 0 or 1 enables it. Because rows are drawn one at a time, the
				// row drawn last decides the button's state.
				if (pos==2) {
					qqh_add.setClickable(false);
					qqh_add.setBackgroundColor(Sheb_qinqinhm2_activity.this.getResources().getColor(R.color.text4));
				}else if (pos<2) {
					qqh_add.setClickable(true);
					qqh_add.setBackgroundColor(Sheb_qinqinhm2_activity.this.getResources().getColor(R.color.chengse));
				}
				if (selectedIndex==-1) {
					qqh_del.setClickable(false);
					qqh_del.setBackgroundColor(Sheb_qinqinhm2_activity.this.getResources().getColor(R.color.text4));
				}else if (selectedIndex>-1) {
					qqh_del.setClickable(true);
					qqh_del.setBackgroundColor(Sheb_qinqinhm2_activity.this.getResources().getColor(R.color.chengse));
				}
				
				 final CheckBox setdefault=(CheckBox) holder.getView(R.id.setdefault);
					// Only the row at selectedIndex is shown checked, so at most one row looks
					// selected.
					if(pos==selectedIndex){
						setdefault.setChecked(true);
					}else{
					 setdefault.setChecked(false);
					}
				final ToggleButton qinqinh_toggleButton1 = (ToggleButton) holder.getView(R.id.qinqinh_toggleButton1);
				setdefault.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only a check sets selectedIndex. Unchecking leaves it as it was, so the
						// redraw from notifyDataSetChanged checks the same row again.
						if (setdefault.isChecked()) {
							selectedIndex=pos;
						}
						notifyDataSetChanged();
					}
				});
				qinqinh_toggleButton1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The toggle's new state becomes the row's auto-answer flag, and the whole
						// list is posted straight away.
						if (qinqinh_toggleButton1.isChecked()) {
							mItem.setA("1");
							guanlianyhs.set(pos, mItem);
						}else {
							mItem.setA("0");
							guanlianyhs.set(pos, mItem);
						}
						qinqinhao();
					}
				});
				
				
				 holder.setText(R.id.qinqinh_tex1,guanlianyhs.get(pos).getN());
		         holder.setText(R.id.qinqinh_tex2,guanlianyhs.get(pos).getM());
		         // Any flag other than "1" shows the toggle off.
		         if (guanlianyhs.get(pos).getA().equals("1") ) {
		        	 qinqinh_toggleButton1.setChecked(true);
				}else {
					qinqinh_toggleButton1.setChecked(false);
				}
				
			}
		};}
	/**
	 * Shows the loading dialog, then posts the full list to LOAD_17 as a Gson JSON array under
	 * "list" with request code 1, which nofityUpdate handles.
	 */
	private void qinqinhao() {
		UiUtils.showLoadDialog(this);
		Gson gson = new Gson();
		NAction action = Config.getConfNAction();
		action.setUrl(ApiInterface.LOAD_17);
		action.setRequestCode(1);
		action.put("list", gson.toJson(guanlianyhs));
		requestAsynPost(action);
	}
	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		switch (requestCode) {
		case 1:
			UiUtils.shortM(bean.msg);
			// The list is saved to the device settings only when status is 1. On failure the list
			// shown goes back to the saved numbers.
			if (bean.status==1) {
				// The accepted list is written into the device info and saved, and the empty-state
				// layout is hidden.
				ren.setting.setPHB(guanlianyhs);
    			Config.updateDeviceInfo(this, ren);
    			sheb_no_qinqinhao.setVisibility(View.GONE);
    			mAdapter.notifyDataSetChanged();
			}else {
				List<DeviceV2.PHB> saved = Config.getDeviceInfo(this).setting.getPHB();
				guanlianyhs.clear();
				if (saved != null)
					guanlianyhs.addAll(saved);
				mAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
		// The superclass handler still runs for every request code after the handling above.
		super.nofityUpdate(requestCode, bean);
	}

	@Override
	public void loadFaild(int requestCode, BaseBean bean) {
		// A request that fails on the way is handled as a failing status.
		nofityUpdate(requestCode, bean);
	}

}
