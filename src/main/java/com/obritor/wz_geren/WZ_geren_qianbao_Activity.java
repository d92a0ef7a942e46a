/*
 * Wallet menu screen in which each of four rows opens another screen through the click method
 * named in its ViewInject annotation. Top-up and withdrawal open the same activity and are told
 * apart only by the "Type" extra, "1" for top-up and "0" for withdrawal. The bank card row passes
 * a fixed "Bj" string, and the records row starts its screen without extras.
 */
package com.obritor.wz_geren;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseActivity;

 /**   我的钱包
 * 
 */
 public class WZ_geren_qianbao_Activity extends BaseActivity {

	@ViewInject(click = "shouzhi" ,value = R.id.set1)
	private View set1;
	@ViewInject(click = "chongzhi" ,value = R.id.set2)
	private View set2;
	@ViewInject(click = "tixian" ,value = R.id.set3)
	private View set3;
	@ViewInject(click = "yinghangka" ,value = R.id.set4)
	private View set4;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_wz_geren_qianbao);
		super.onCreate(savedInstanceState);
		setTitle("我的钱包");
			
		
	}

	/**
	 * 收支记录
	 * */
	public void shouzhi(View btn){
    start(WZ_geren_qianbao_shouzjl_Activity.class);
}
	/**
	 * 充值
	 * */
	public void chongzhi(View btn){
		Intent intent = new Intent(WZ_geren_qianbao_Activity.this, WZ_geren_qianbao_yuetx_Activity.class);
		intent.putExtra("Type", "1");
	startActivity(intent);
}
	
	/**
	 * 提现
	 * */
	public void tixian(View btn){
		Intent intent = new Intent(WZ_geren_qianbao_Activity.this, WZ_geren_qianbao_yuetx_Activity.class);
		intent.putExtra("Type", "0");
	startActivity(intent);
}
	
	/**
	 * 银行卡
	 * */
	public void yinghangka(View btn){
		Intent intent = new Intent(WZ_geren_qianbao_Activity.this, WZ_geren_qianbao_yinhkgl_Activity.class);
		intent.putExtra("Bj", "添加银行卡账户");
	startActivity(intent);
}
}
