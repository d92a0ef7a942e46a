package com.obritor.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the open activities (BaseActivity registers itself) and fragments so
 * they can be closed together, and sets up the image loader.
 */
public class MyApplication extends Application {
	static MyApplication instance;
	final List<Activity> activities = new ArrayList<Activity>();
	final List<Fragment> fragments = new ArrayList<Fragment>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		// Set before super.onCreate, so code run during start-up can already call getInstance.
		instance = this;
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity act) {
		activities.add(act);
	}

	public void removeActivity(Activity act) {
		activities.remove(act);
	}

	public void addFragment(Fragment f) {
		fragments.add(f);
	}

	public void removeFragment(Fragment f) {
		fragments.remove(f);
	}

	public void closeAllActivity() {
		closeAllActivity(null);
	}

	/** Finishes every open activity except those of class except. */
	public void closeAllActivity(Class<?> except) {
		// The loop runs over a copy, so activities removing themselves from the list cannot
		// disturb it.
		for (Activity act : new ArrayList<Activity>(activities))
			if (act.getClass() != except)
				act.finish();
	}

	/** Finishes every open activity of class c. */
	public void closeActivitys(Class<?> c) {
		for (Activity act : new ArrayList<Activity>(activities))
			if (act.getClass() == c)
				act.finish();
	}

	public void startAct(Class<?> c) {
		// NEW_TASK is required because this starts from the application context, not an activity.
		startActivity(new Intent(this, c).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
