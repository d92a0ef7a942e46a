/*
 * Hosts a single fragment, created by reflection, inside a generic activity. startFragment writes
 * the fragment class, an optional title and up to two ints (status bar colour, then layout id)
 * into the intent and starts it for result with request code 2. onCreate reads the same keys,
 * chooses the layout, and shows or hides the title bar. Activity results are passed on to the
 * hosted fragment.
 */
package com.obritor.support.uibase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obritor.shengminghuan.R;

public class FragmentLoaderActivity extends BaseActivity{


	Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// "view" is present only when startFragment got a second int; otherwise the default loader
		// layout is used.
		if(getIntent().getIntExtra("view", -1)!=-1)setContentView(getIntent().getIntExtra("view", 0));
		else 	setContentView(R.layout.ui_fragment_loader);
		super.onCreate(savedInstanceState);
		if (getIntent().getStringExtra("title") != null) {
			setTitle(getIntent().getStringExtra("title"));

			
			// The colour is applied only when a title is present; without a "color" extra it falls
			// back to R.color.main.
			setStatusBarTintColor(getIntent().getIntExtra("color",getColors(R.color.main)));
		}else{
			findViewById(R.id.titlebar).setVisibility(View.GONE);
		}
		// The class travels as a Serializable extra under "fragment1".
		loadFagment((Class<?>) getIntent().getSerializableExtra("fragment1"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(fragment !=null){
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	public static void startFragment(Activity mAct, Class<?> fragment,int... color) {
		startFragment(mAct, null, fragment,color);
	}

	public static void startFragment(Activity mAct, String titleName, Class<?> fragment,int... color) {
		Intent intent = new Intent(mAct, FragmentLoaderActivity.class);
		// A null or empty title leaves the extra out, and onCreate then hides the title bar.
		if (titleName != null && !"".equals(titleName)) {
			intent.putExtra("title", titleName);
		}
		intent.putExtra("fragment1", fragment);
		
		// Example: startFragment(act, "T", F.class, c, layoutId) stores color=c and view=layoutId;
		// any ints after the second are ignored.
		if(color != null && color.length !=0){
			intent.putExtra("color", color[0]);
			if (color.length > 1) {
				intent.putExtra("view", color[1]);
			}
		}
		mAct.startActivityForResult(intent,2);

	}
	/**
	 * The class needs an accessible no-argument constructor; if newInstance throws, the trace is
	 * printed, fragment stays null and nothing is added. The chosen layout must contain
	 * R.id.content.
	 */
	private void loadFagment(Class<?> fragmentClass) {
		if(fragmentClass!=null){
			try {
				fragment = (Fragment) fragmentClass.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(fragment !=null)
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, fragment)
				.commit();
		}
	}
	
	

	

}
