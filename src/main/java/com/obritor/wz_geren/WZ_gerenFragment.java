/*
 * Profile tab. It swaps between logged-in and logged-out headers, shows the avatar, balance and
 * four order counters, and sends taps to login or to feature screens. Server calls are matched by
 * request code: huoquxinxi posts code 3 for the summary, touxiang posts code 2 for the avatar
 * upload, and nofityUpdate fills the views from each reply. The `file` field links the photo
 * picker result in onActivityResult to the upload in touxiang. onResume and onHiddenChanged both
 * trigger a refresh when the tab becomes visible.
 */
package com.obritor.wz_geren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Geren;
import com.obritor.bean.LoginInfo;
import com.obritor.geren.Geren_shebeigl_activity;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseFragment;
import com.obritor.support.uibase.PhotoSelActivity;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.login.LoginActivity;
import com.obritor.ui.widget.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class WZ_gerenFragment extends BaseFragment implements View.OnClickListener {
	
	@Override
	public int getViewId() {
		return R.layout.ui_wz_geren;
	}
	
	@Override
	public void initView() {		
	}
	/**
	 * Every field annotated with click="onClick" sends its taps to the onClick switch below.
	 */
	@ViewInject(click="onClick",value=R.id.te_me_denglu)
	TextView te_me_denglu;//登录
	@ViewInject(click="onClick",value=R.id.te_me_tixian)
	TextView te_me_tixian;//提现
	@ViewInject(click="onClick",value=R.id.te_me_chongzhi)
	TextView te_me_chongzhi;//充值
	@ViewInject(click="onClick",value=R.id.im_me_dengl)
	CircularImage im_me_dengl;	
	@ViewInject(click="onClick",value=R.id.rel_me_dengl)
	RelativeLayout rel_me_dengl;//登录之后显示
	@ViewInject(click="onClick",value=R.id.rel_me_weidengl)
	RelativeLayout rel_me_weidengl;//未登录之前显示
	/**
	 * Badge counters for the four order states. They are filled by the code-3 reply and hidden
	 * when the count is "0".
	 */
	@ViewInject(click="onClick",value=R.id.t1)
	TextView t1;
	@ViewInject(click="onClick",value=R.id.t2)
	TextView t2;
	@ViewInject(click="onClick",value=R.id.t3)
	TextView t3;
	@ViewInject(click="onClick",value=R.id.t4)
	TextView t4;
	@ViewInject(click="onClick",value=R.id.te_me_licheng)
	TextView te_me_licheng;//欢迎语
	/**
	 * Balance text. It has no click handler and is set in onResume or in the code-3 reply.
	 */
	@ViewInject(R.id.balance)
	TextView balance;
	@ViewInject(click="onClick",value=R.id.lin_me_dfk)
	LinearLayout lin_me_dfk;
	@ViewInject(click="onClick",value=R.id.lin_me_dfp)
	LinearLayout lin_me_dfp;
	@ViewInject(click="onClick",value=R.id.lin_me_dzgl)
	LinearLayout lin_me_dzgl;
	@ViewInject(click="onClick",value=R.id.lin_me_sbgl)
	LinearLayout lin_me_sbgl;
	@ViewInject(click="onClick",value=R.id.lin_me_mmsz)
	LinearLayout lin_me_mmsz;
	@ViewInject(click="onClick",value=R.id.lin_me_qbdd)
	LinearLayout lin_me_qbdd;//全部订单
	@ViewInject(click="onClick",value=R.id.lin_me_sh)
	LinearLayout lin_me_sh;
	@ViewInject(click="onClick",value=R.id.lin_me_sz)
	LinearLayout lin_me_sz;
	@ViewInject(click="onClick",value=R.id.lin_me_wdqb)
	LinearLayout lin_me_wdqb;//我的钱包
	@ViewInject(click="onClick",value=R.id.lin_me_grzl)
	LinearLayout lin_me_grzl;
	@ViewInject(click="onClick",value=R.id.lin_me_ywc)
	LinearLayout lin_me_ywc;
	@Override
	public void onClick(View v) {
		// Most rows check for a username first and send a logged-out user to LoginActivity with
		// isReLogin set. The login button, withdraw, recharge, avatar and settings rows skip that
		// check.
		switch (v.getId()) {
		case R.id.te_me_denglu://登录
			Intent intent=new Intent(getActivity(),LoginActivity.class);
			intent.putExtra("isReLogin", true);
			startActivity(intent);
			break;
		case R.id.te_me_tixian:
			Intent intent5=new Intent(getActivity(),WZ_geren_qianbao_yuetx_Activity.class);
			// Withdraw and recharge open the same activity. The Type extra picks the mode: "0"
			// from te_me_tixian, "1" from te_me_chongzhi.
			intent5.putExtra("Type","0");
			startActivity(intent5);
			break;
		case R.id.te_me_chongzhi:
			Intent intent4=new Intent(getActivity(),WZ_geren_qianbao_yuetx_Activity.class);
			intent4.putExtra("Type","1");
			startActivity(intent4);
			break;
		case R.id.im_me_dengl:
			// Opens the photo picker with W and H of 100. Request code 11 is matched in
			// onActivityResult.
			Intent it=new Intent(getActivity(),PhotoSelActivity.class);
			it.putExtra("W", 100);
			it.putExtra("H", 100);
			startActivityForResult(it, 11);
			break;
		case R.id.lin_me_dfk://待付款
			if(Config.getLoginInfo().getUsername()==null){
				Intent intent2=new Intent(getActivity(),LoginActivity.class);
				intent2.putExtra("isReLogin", true);
				startActivity(intent2);
			}else{
				Intent intent2=new Intent(getActivity(),WZ_geren_dingdan_Activity.class);
				// Order-list rows share one activity, with Postion as the start tab and Status as
				// the filter: pending payment 1/"10", pending shipment 2/"20-30", completed
				// 4/"50", all orders 0/"0".
				intent2.putExtra("Postion", 1);
				intent2.putExtra("Status", "10");
				startActivity(intent2);
			}
			break;
		case R.id.lin_me_dfp://待发货
			if(Config.getLoginInfo().getUsername()==null){
				Intent intent2=new Intent(getActivity(),LoginActivity.class);
				intent2.putExtra("isReLogin", true);
				startActivity(intent2);
			}else{
				Intent intent2=new Intent(getActivity(),WZ_geren_dingdan_Activity.class);
				intent2.putExtra("Postion", 2);
				intent2.putExtra("Status", "20-30");
				startActivity(intent2);
			}
			break;
		case R.id.lin_me_ywc://已完成
			if(Config.getLoginInfo().getUsername()==null){
				Intent intent2=new Intent(getActivity(),LoginActivity.class);
				intent2.putExtra("isReLogin", true);
				startActivity(intent2);
			}else{
				Intent intent2=new Intent(getActivity(),WZ_geren_dingdan_Activity.class);
				intent2.putExtra("Postion", 4);
				intent2.putExtra("Status", "50");
				startActivity(intent2);
			}
			break;
		case R.id.lin_me_sh://售后
			if(Config.getLoginInfo().getUsername()==null){
				Intent intent2=new Intent(getActivity(),LoginActivity.class);
				intent2.putExtra("isReLogin", true);
				startActivity(intent2);
			}else{
				Intent intent2=new Intent(getActivity(),WZ_geren_shouhou_Activity.class);
				startActivity(intent2);
			}
			break;
		case R.id.lin_me_qbdd://全部订单
			if(Config.getLoginInfo().getUsername()==null){
				Intent intent2=new Intent(getActivity(),LoginActivity.class);
				intent2.putExtra("isReLogin", true);
				startActivity(intent2);
			}else{
				Intent intent3=new Intent(getActivity(),WZ_geren_dingdan_Activity.class);
				intent3.putExtra("Postion", 0);
				intent3.putExtra("Status", "0");
				startActivity(intent3);
			}
			break;
		case R.id.lin_me_wdqb://我的钱包
			if(Config.getLoginInfo().getUsername()==null){
				Intent intent2=new Intent(getActivity(),LoginActivity.class);
				intent2.putExtra("isReLogin", true);
				startActivity(intent2);
			}else{
				Intent intent3=new Intent(getActivity(),WZ_geren_qianbao_Activity.class);
				startActivity(intent3);
			}
			break;
		case R.id.lin_me_sbgl:
			if(Config.getLoginInfo().getUsername()==null){
				Intent intent2=new Intent(getActivity(),LoginActivity.class);
				intent2.putExtra("isReLogin", true);
				startActivity(intent2);
			}else{
				Intent intent3=new Intent(getActivity(),Geren_shebeigl_activity.class);
				intent3.putExtra("key", "0");
				startActivity(intent3);
			}
			break;
		case R.id.lin_me_grzl:
			if(Config.getLoginInfo().getUsername()==null){
				Intent intent2=new Intent(getActivity(),LoginActivity.class);
				intent2.putExtra("isReLogin", true);
				startActivity(intent2);
			}else{
				Intent intent3=new Intent(getActivity(),WZ_geren_ziliaosz_Activity.class);
				startActivity(intent3);
			}
			break;
		case R.id.lin_me_mmsz:
			if(Config.getLoginInfo().getUsername()==null){
				Intent intent2=new Intent(getActivity(),LoginActivity.class);
				intent2.putExtra("isReLogin", true);
				startActivity(intent2);
			}else{
				Intent intent3=new Intent(getActivity(),WZ_geren_mimasz_Activity.class);
				intent3.putExtra("Sb","显示1");
				startActivity(intent3);
			}
			break;
		case R.id.lin_me_dzgl:
			if(Config.getLoginInfo().getUsername()==null){
				Intent intent2=new Intent(getActivity(),LoginActivity.class);
				intent2.putExtra("isReLogin", true);
				startActivity(intent2);
			}else{
				Intent intent3=new Intent(getActivity(),WZ_geren_dizhigl_Activity.class);
				startActivity(intent3);
			}
			break;
		case R.id.lin_me_sz:
			// Settings opens even when logged out. SettingActivity hides its own logout row in
			// that case.
			Intent intent3=new Intent(getActivity(),SettingActivity.class);
			startActivity(intent3);
			break;	
		}
	}
	
	/**
	 * Refresh of the logged-in summary. It loads the stored avatar URL with the no-cache option,
	 * so a just-uploaded image is fetched again. It then shows the loading dialog and posts
	 * USER_HOME with code 3, with the reply parsed as Geren.
	 */
	public void huoquxinxi(){
		ImageLoader.getInstance().displayImage(Config.getLoginInfo().getImg_head(), im_me_dengl, ImageLoadOptions.getNoCacheOption());
		UiUtils.showLoadDialog(getActivity());
		 NAction action=Config.getHomeNAction();
		 action.setUrl(ApiInterface.USER_HOME);
		 action.setRequestCode(3);
		 action.setResultDataType(Geren.class);
	     requestAsynPost(action);
	}
	
	/**
	 * Image picked in onActivityResult and sent by touxiang.
	 */
	File file;
	/**
	 * Uploads the picked avatar with the member id, a key field and the image file, under code 2.
	 * No result type is set, so case 2 turns Data() into a string.
	 */
	public void touxiang(){
		UiUtils.showLoadDialog(getActivity());
		 NAction action=new NAction();
		 action.setUrl(ApiInterface.USER_);
		 action.put("home_member_id",Config.getLoginInfo().getId());
		 action.put("key", "YOUR_API_KEY");
		 action.put("img", file);
		 action.setRequestCode(2);
		 requestAsynPost(action);
	}
	
	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		switch (requestCode) {
		case 1:
			UiUtils.shortM(bean.msg);
			int status=bean.status;
			break;
		case 2:
			UiUtils.shortM(bean.msg);
			// On status 1, the returned data is stored as the new img_head, so the next huoquxinxi
			// loads the uploaded image.
			if(bean.status==1){
				LoginInfo info=Config.getLoginInfo();
				info.setImg_head(""+bean.Data());
				Config.putLoginInfo(info);
			}
			break;
		case 3:
			 if(bean.status==1){
				 Geren geren=(Geren) bean.Data();
				 // Each counter shows its value unless the value is "0". Example: shipped "3"
				 // shows t1 with 3, and shipped "0" sets it INVISIBLE, which keeps its space in
				 // the layout.
				 if(!geren.getShipped().equals("0")){
					t1.setText(geren.getShipped());
					t1.setVisibility(View.VISIBLE);
				 }else{
					t1.setVisibility(View.INVISIBLE);
				}
				 if(!geren.getReceived().equals("0")){
					t2.setText(geren.getReceived());
					t2.setVisibility(View.VISIBLE);
				 }else{
					t2.setVisibility(View.INVISIBLE);
				}
				 if(!geren.getEvaluated().equals("0")){
					t3.setText(geren.getEvaluated());
					t3.setVisibility(View.VISIBLE);
				 }else{
					t3.setVisibility(View.INVISIBLE);
				}
				 if(!geren.getSale().equals("0")){
					t4.setText(geren.getSale());
					t4.setVisibility(View.VISIBLE);
				 }else{
					t4.setVisibility(View.INVISIBLE);
				}
				 balance.setText("帐户余额："+geren.getBalance()+"元");
				 // The welcome line uses the stored nickname, not a field from the reply.
				 te_me_licheng.setText(Config.getLoginInfo().getNickname()+"  欢迎您");
			 }
			break;
		}
		super.nofityUpdate(requestCode, bean);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(!hidden){
			huoquxinxi();
		}
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onResume() {
		// Logged out: show the login header, show a zero balance and hide all counters, with no
		// request sent. Logged in: start the summary request and show the user header.
		if(Config.getLoginInfo().getUsername()==null){
			rel_me_dengl.setVisibility(View.GONE);
			rel_me_weidengl.setVisibility(View.VISIBLE);
			balance.setText("帐户余额："+"0.00"+"元");
			t1.setVisibility(View.INVISIBLE);
			t2.setVisibility(View.INVISIBLE);
			t3.setVisibility(View.INVISIBLE);
			t4.setVisibility(View.INVISIBLE);
		}else {
			huoquxinxi();
			rel_me_weidengl.setVisibility(View.GONE);
			rel_me_dengl.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Only Activity.RESULT_OK counts, so a cancelled pick is ignored. The local
		 // preview is shown before the upload finishes.
		 if(requestCode==11&&resultCode==Activity.RESULT_OK){
			 // The picker returns the image path in the "result" extra. The file is decoded for an
			 // immediate preview and then uploaded by touxiang.
			 file=new File(data.getStringExtra("result"));
			 im_me_dengl.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
			touxiang();
		}
		 // Code 10 switches to the logged-in header for any result code, cancelled ones included.
		 if(requestCode==10){
				rel_me_weidengl.setVisibility(View.GONE);
				rel_me_dengl.setVisibility(View.VISIBLE);
		 }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
