/*
 * Shows a guide image over a screen the first time a given key is seen. showGuide uses the
 * caller's class name as the key unless one is passed. It starts this activity only when no
 * counter is stored under that key, and a static flag blocks a second launch until onDestroy
 * clears it. initView maps the key to an image and to the id of the view that dismisses it.
 * Dismissing or pressing back stores an incremented counter, so isFirst is false for later calls.
 */
package com.obritor.support.uibase;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.obritor.HomeFragment;
import com.obritor.base.Config;
import com.obritor.base.MyApplication;
import com.obritor.datapage.HeartRate;
import com.obritor.datapage.TongJiTrackFrag;
import com.obritor.datapage.TongjiHeart;
import com.obritor.datapage.TrackFragment;
import com.obritor.message.DeviceMessageFrag;
import com.obritor.sheb.Sheb_yuzhisz2_activity;
import com.obritor.sheb.Sheb_yuzhisz_activity;
import com.obritor.shengminghuan.R;
import com.obritor.shop.ServerTimeAct;
import com.obritor.shop.ServiceFragment;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.utils.Utils;

import java.util.HashMap;

@ViewInject(R.layout.ui_guide_page)
public class GuidePage extends BaseActivity {
	@ViewInject(R.id.img)
	ImageView img;
	/**
	 * Used both to look up the guide entry and as the config name of the counter.
	 */
	String key;
	/**
	 * Each value is {drawable, id of the closing button}; "qh" and "gl" are keys that callers pass
	 * explicitly as guideKey.
	 */
	HashMap<String, int[]> guides=new HashMap<>();
	void initData(){
		guides.put(ServiceFragment.class.getName(), new int[]{R.drawable.guide_server,R.id.btn2});
		guides.put(TrackFragment.class.getName(), new int[]{R.drawable.guide_track,R.id.btn2});
		guides.put(TongJiTrackFrag.class.getName(), new int[]{R.drawable.guide_his_track,R.id.btn1});
		guides.put(HeartRate.class.getName(), new int[]{R.drawable.guide_heart,R.id.btn3});
		guides.put(TongjiHeart.class.getName(), new int[]{R.drawable.guide_his_heart,R.id.btn3});
		guides.put(DeviceMessageFrag.class.getName(), new int[]{R.drawable.guide_msg,R.id.btn2});
		guides.put(HomeFragment.class.getName(), new int[]{R.drawable.guide_home,R.id.btn2});
		guides.put(ServerTimeAct.class.getName(), new int[]{R.drawable.guide_server_time,R.id.btn3});
		guides.put("qh", new int[]{R.drawable.guide_sbqh,R.id.btn3});
		guides.put("gl", new int[]{R.drawable.guide_sbgl,R.id.btn3});
		guides.put(Sheb_yuzhisz_activity.class.getName(), new int[]{R.drawable.guide_txyz,R.id.btn3});
		guides.put(Sheb_yuzhisz2_activity.class.getName(), new int[]{R.drawable.guide_txyz,R.id.btn3});
		

		
		
	}
	@Override
	protected void initView() {
		initData();
		key = getIntent().getStringExtra("key");
		int[] page=guides.get(key);
		// An unknown key sets no image and no close handler, so back is the only way out.
		if(page !=null){
			img.setImageResource(page[0]);
			findViewById(page[1]).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					record();
					finish();
				}
			});
		}
	}

	void record() {
		// The previous stored value plus one is written as a string; once anything is stored,
		// isFirst returns false for this key.
		String runNum = Config.getConfigInfo(this, key, null);
		Config.putConfigInfo(this, key, "" + (Utils.valueOf(runNum) + 1));
	}

	@Override
	public void onBackPressed() {
		record();
		super.onBackPressed();
	}

	static boolean isFirst(Activity act,String key) {
		String runNum = Config.getConfigInfo(act, key, null);
		return runNum==null;
	}

	static boolean isShow=false;
	public static void showGuide(Activity act,String guideKey) {
		 // The class lock makes the close, the flag check and the flag set one step for concurrent
		 // callers; closeActivitys runs before the check, even when the call then returns early.
		 synchronized (GuidePage.class) {
		
		MyApplication.getInstance().closeActivitys(GuidePage.class);
		if(isShow ) return;
		
		String key = guideKey==null?act.getClass().getName():guideKey;
		if (isFirst(act,key )) {
			isShow = true;
			
			Intent intent = new Intent(act, GuidePage.class);
			intent.putExtra("key", key);
			act.startActivity(intent);
		}
	}
	}
	@Override
	protected void onDestroy() {
		// Clearing the flag here lets the next showGuide call launch again.
		isShow=false;
		super.onDestroy();
	}
}
