/*
 * Lists the user's bound devices and, depending on the required "key" intent extra, lets the user
 * manage them ("0"), switch the default device ("1"), or pick one for a service purchase and
 * return it to the caller ("2"). The list is fetched in one request on every resume, after a
 * delete, and when DataSync reports a device change. nofityUpdate routes each server reply by
 * request code: 1 is the list, 2 is set default, 3 is delete. Edit mode is held in rightText's
 * text, "编辑" meaning normal and "完成" meaning editing. The adapter reads that text on each row
 * redraw, so every toggle must be followed by notifyDataSetChanged.
 */
package com.obritor.geren;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.DataSync;
import com.obritor.base.DataSync.NotifyListener;
import com.obritor.bean.Geren_sheb;
import com.obritor.bean.LoginInfo;
import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.ComplexEventAdapter;
import com.obritor.support.adapter.ComplexEventAdapter.OnItemChildClickListener;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.GuidePage;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.CircularImage;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class Geren_shebeigl_activity extends
		PagingActivity<Geren_sheb> implements OnClickListener,DataSync.NotifyListener {
	/**
	 * Built in getAdapter and null until the first list arrives, hence the null checks before
	 * refreshing it.
	 */
	ComplexEventAdapter adapter;
	@ViewInject(R.id.pull_list)
	PullToRefreshListView pull_list;
	@ViewInject(click = "onClick", value = R.id.add_sheb)TextView add_sheb;
	@ViewInject(R.id.rightText)TextView rightText;
	@ViewInject(click = "onClick", value = R.id.tou_te)TextView tou_te;
	/**
	 * Current device list; each successful list reply replaces it, and the item click handler
	 * indexes into it.
	 */
	List<Geren_sheb> shebs = new ArrayList<Geren_sheb>();
	/**
	 * Serial and version of the last tapped device, sent with the set-default request and used
	 * again after it succeeds.
	 */
	String vins_no;
	String version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_geren_shebeigl);
		super.onCreate(savedInstanceState);
		setPullListener(pull_list);

		// Flips between normal and edit mode and redraws the rows so the delete icons appear or
		// disappear.
		setIcon2ClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(rightText.getText().toString().equals("编辑")){
					rightText.setText("完成");
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					
				}else if(rightText.getText().toString().equals("完成")){
					rightText.setText("编辑");
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
				}	
			}
		});
		
		UiUtils.addEmptyView(this, pull_list.getRefreshableView(), "暂无设备信息");
		// The caller must supply the key extra; a missing one throws here. Modes 1 and 2 hide the
		// edit button and drop its listener, so the rows never enter edit mode there.
		if(getIntent().getStringExtra("key").equals("1")){
			setTitle("切换设备");
			rightText.setVisibility(View.GONE);
			setIcon2ClickListener(null);
		}else if(getIntent().getStringExtra("key").equals("0")){
			setTitle("设备管理");		
		}else if(getIntent().getStringExtra("key").equals("2")){
			setTitle("设备选择");	
			rightText.setVisibility(View.GONE);
			setIcon2ClickListener(null);
		}
		// Every mode starts in normal mode.
		rightText.setText("编辑");
		// Registers for DataSync.DEVICE_, which triggers a reload in receiveData.
		DataSync.registUpdate(this, DataSync.DEVICE_);
	}
	
	/**
	 * Fetches the whole list in one request whatever curPage is, then sets the mode-specific hint
	 * and item click handler; the listener is replaced on each load.
	 */
	public void loadData(int curPage) {
		sheb();
		if(getIntent().getStringExtra("key").equals("2")){
			tou_te.setVisibility(View.VISIBLE);
			tou_te.setText("绑定服务中心的设备才能购买服务。如未绑定，请前往服务中心进行绑定后再进行购买。");
		}else if(getIntent().getStringExtra("key").equals("0")){
			
		}else if(getIntent().getStringExtra("key").equals("1")){
			GuidePage.showGuide(that, "qh");
		}
		pull_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if(rightText.getText().toString().equals("编辑")){
						
						
						// List positions are one past the index in shebs, so tapping the first row
						// (position 1) reads shebs.get(0). Taps act only outside edit mode, and
						// mode 0 does nothing here.
						vins_no = shebs.get(position-1).getVins_no();
						version = shebs.get(position-1).getVersion();
						if(getIntent().getStringExtra("key").equals("1")){	
							mor(vins_no);	
						}else if(getIntent().getStringExtra("key").equals("2")){
							// A device with an empty center_id cannot be chosen; otherwise its
							// serial (Sb) and username (Nk) go back to the caller with result code
							// 188.
							if(shebs.get(position-1).getCenter_id().equals("")){
								UiUtils.shortM("该设备未绑定服务中心");
							}else{
								Intent data = new Intent();
								data.putExtra("Sb",shebs.get(position-1).getVins_no());
								data.putExtra("Nk",shebs.get(position-1).getUsername());
								setResult(188, data);
								Geren_shebeigl_activity.this.finish();
							}	
						}						
				}
			}
		});
	}

	/**
	 * Builds the row adapter over the given list; the inner handlers use this parameter, not the
	 * field.
	 */
	public BaseAdapter getAdapter(final List<Geren_sheb> shebs) {
		adapter = new ComplexEventAdapter<Geren_sheb>(this, shebs,R.layout.item_geren_shebeigl) {
			@Override
			public void fillView(final ViewHodler holder, Geren_sheb mItem,final int position) {
				CircularImage shebeigl_image1 = (CircularImage) holder.getView(R.id.shebeigl_image1);
				
				// The delete icon shows only in edit mode.
				if(rightText.getText().toString().equals("编辑")){
					holder.setVisibility(R.id.shebeigl_image3, false);					
				}else if(rightText.getText().toString().equals("完成")){
					holder.setVisibility(R.id.shebeigl_image3, true);					
				}				
				holder.setText(R.id.shebeigl_tex1, mItem.getUsername());	
				holder.setText(R.id.shebeigl_tex2, mItem.getVins_no());
				
				ImageLoader.getInstance().displayImage(
						shebs.get(position).getImg_path(), shebeigl_image1,
						ImageLoadOptions.getNoCacheOption());
				// The default marker shows only outside edit mode and only on the row whose
				// is_default is "1"; mode 2 then forces it visible on every row.
				if(!rightText.getText().toString().equals("编辑")){
					holder.setVisibility(R.id.shebeigl_image2, false);	
				}else if(rightText.getText().toString().equals("编辑")){
					if("1".equals(shebs.get(position).getIs_default())){
						holder.setVisibility(R.id.shebeigl_image2, true);	
					}else{
						holder.setVisibility(R.id.shebeigl_image2, false);	
					}
				}
				if(getIntent().getStringExtra("key").equals("2")){
					holder.setVisibility(R.id.shebeigl_image2, View.VISIBLE);	
					holder.setVisibility(R.id.shebeigl_tex3, 1);	
					// In mode 2, rows bound to a service center get one text color and an empty
					// note; unbound rows get other colors and a "not bound" note.
					if(!mItem.getCenter_id().equals("")){
						holder.setTextColor(R.id.shebeigl_tex1, getResources().getColor(R.color.text2));
						holder.setTextColor(R.id.shebeigl_tex2, getResources().getColor(R.color.text2));
						holder.setTextColor(R.id.shebeigl_tex3, getResources().getColor(R.color.text2));
						holder.setText(R.id.shebeigl_tex3, "");
					}else{
						holder.setTextColor(R.id.shebeigl_tex1, getResources().getColor(R.color.text4));
						holder.setTextColor(R.id.shebeigl_tex2, getResources().getColor(R.color.text4));
						holder.setTextColor(R.id.shebeigl_tex3, getResources().getColor(R.color.sb));
						holder.setText(R.id.shebeigl_tex3, "未绑定服务中心");
					}
				}		
			}
		};
		adapter.addClickListener(R.id.shebeigl_image3);
		adapter.addOnItemChildClickListener(new OnItemChildClickListener<Geren_sheb>() {
			@Override
			public void onItemChildClick(int position, List<Geren_sheb> data,
					Geren_sheb mItem, View v) {
				switch (v.getId()) {
				case R.id.shebeigl_image3:
					// At least one device must remain and the default device cannot be deleted;
					// otherwise the row's id is sent for deletion. For example, with two devices
					// and the tapped one's is_default "0", del runs.
					if(shebs.size()==1){
						UiUtils.shortM("设备至少有一个");
					}else{
						if(shebs.get(position).getIs_default().equals("1")){
							UiUtils.shortM("默认设备无法删除");
						}else{
							del(shebs.get(position).getId());
						}						
					}
					break;

				default:
					break;
				}

			}
		});
		return adapter;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add_sheb:
			// Leaves edit mode before opening the add screen; onResume reloads the list on return.
			if (rightText.getText().toString().equals("完成")) {
				rightText.setText("编辑");
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			start(Geren_shebeigl_add_activity.class);

			break;
		}
	}
	/**
	 * Request 1 is a GET of the device list for the logged-in user, parsed as a list of
	 * Geren_sheb.
	 */
	private void sheb() {
		UiUtils.showLoadDialog(this);
		NAction action = new NAction();
		action.setUrl(ApiInterface.RELATION);
		action.setRequestCode(1);
		action.put("user_id", Config.getLoginInfo().getId());
		action.setTypeToken(new TypeToken<List<Geren_sheb>>() {
		});
		requestAsynGet(action);
	}
	/**
	 * Request 2 asks the server to make the tapped device the default; id here is the serial
	 * passed by the click handler, which is also sent as vins_no.
	 */
	private void mor(String id) {
		UiUtils.showLoadDialog(this, "设备切换中···");
		NAction action = new NAction();
		action.setUrl(ApiInterface.SET_DEFAULT);
		action.setRequestCode(2);
		action.put("id", id);
		action.put("key", Config.getLoginInfo().getUser_key());
		action.put("user_id", Config.getLoginInfo().getId());
		action.put("vins_no", vins_no);
		action.put("apptype", "YOUR_APPTYPE_KEY");
		requestAsynPost(action);
	}
	/**
	 * Request 3 deletes by row id, starting from Config's prebuilt action.
	 */
	private void del(String id) {
		UiUtils.showLoadDialog(this);
		NAction action = Config.getUidNAction();
		action.setUrl(ApiInterface.DEL);
		action.setRequestCode(3);
		action.put("id", id);
		requestAsynPost(action);
	}
	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		switch (requestCode) {
		case 1:
			// A successful list replaces the field shebs so click positions match the rows shown.
			// Pull-to-refresh is turned off, leaving reloads to resume, delete and DataSync, and
			// image loading pauses during flings.
			if (bean.status == 1) {
				shebs = (List<Geren_sheb>) bean.Data();
				setDataToView(shebs,pull_list.getRefreshableView() );    		
				pull_list.setMode(com.pulltorefresh.PullToRefreshBase.Mode.DISABLED);
	              pull_list.getRefreshableView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
				}
			break;
		case 2:
			if (bean.status == 1) {
				 // On success the new serial is saved into the login info, then the device data is
				 // fetched through DataSync and the screen closes once it answers.
				 LoginInfo info = Config.getLoginInfo();
                 info.setVins_no(vins_no);
                 Config.putLoginInfo(info);

                 UiUtils.showLoadDialog(this);
                 DataSync.getInstance(that).getDevice(vins_no, version, new NotifyListener() {
                     @Override
                     public void receiveData(int requestCode, Object data) {
                         finish();
                     }
                 });
			}
			break;
		case 3:
			// The server message is shown whatever the outcome; only success reloads the list.
			UiUtils.shortM(bean.msg);
			if (bean.status == 1) {
				reshPage();
			}
			break;
		}
		// The base handler runs after every case.
		super.nofityUpdate(requestCode, bean);
	}
	@Override
	protected void onResume() {
		// Reloads through reshPage on every resume, including the first one after onCreate.
		reshPage();
		super.onResume();
	}

	@Override
	public void receiveData(int requestCode, Object data) {
		switch (requestCode) {
            // A device change reported by DataSync reloads the list.
            case DataSync.DEVICE_:
                reshPage();
                break;
        }
    }
}
