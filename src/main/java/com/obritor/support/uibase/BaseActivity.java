/*
 * Gives screens a shared onCreate order, a title bar API, fragment switching and a NetServer whose
 * callbacks come back to this activity. onCreate registers with MyApplication, injects views,
 * wires the title bar, calls initView and then scales text for the font setting. onDestroy cancels
 * requests and unregisters. Request methods create the NetServer on first use, while the cancel
 * methods do nothing before one exists.
 */
package com.obritor.support.uibase;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.base.Config;
import com.obritor.base.MyApplication;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.InjectUtility;
import com.obritor.support.net.NAction;
import com.obritor.support.net.NetRequestHandler;
import com.obritor.support.net.NetServer;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.net.cache.NetSession;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.utils.ViewFillterEnhance;

import java.util.List;

/**
 * Base for activities, as BaseFragment is for fragments: the layout comes from the class's
 * @ViewInject or from a setContentView made before super.onCreate; fields and clicks are injected,
 * the title bar (R.id.titlebar, back_area, icon2) wired, the font size applied, then initView()
 * runs. Requests go through a lazily created NetServer.
 */
public class BaseActivity extends FragmentActivity implements NetRequestHandler, UIUpdateHandler {
	protected Activity that;
	protected ViewFillterEnhance mFiller;
	protected NetServer mNServer;
	View titlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		that = this;
		MyApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		InjectUtility.initInjectView(this);
		initTitlebar();
		initView();
		// Runs after initView so views set up there are sized too; font "大" passes 1, anything
		// else passes 0.
		UiUtils.applySize((ViewGroup) findViewById(android.R.id.content),
				"大".equals(Config.getDefautDeviceInfo(that).font) ? 1 : 0);
	}

	protected void initView() {
	}

	@Override
	protected void onDestroy() {
		// Cancelling first removes pending requests, so none of their replies reach this activity
		// once it is gone.
		cancelAllRequest();
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	protected void initViewFiller() {
		if (mFiller == null)
			mFiller = new ViewFillterEnhance(getWindow().getDecorView());
	}

	/** Wires the back area to onBack once the layout has a title bar. */
	protected void initTitlebar() {
		initViewFiller();
		// Only a successful lookup is kept. While none is found, each call searches again, so the
		// back listener is attached once and a later layout is still picked up.
		if (titlebar == null && (titlebar = findViewById(R.id.titlebar)) != null) {
			View back = titlebar.findViewById(R.id.back_area);
			if (back != null)
				back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBack();
					}
				});
		}
	}

	/** A view of this activity's own title bar (not of a fragment's), or null. */
	@SuppressWarnings("unchecked")
	<T extends View> T bar(int id) {
		initTitlebar();
		return titlebar == null ? null : (T) titlebar.findViewById(id);
	}

	/** Writes R.id.titlebarTxt; a null title hides the bar. */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		TextView txt = bar(R.id.titlebarTxt);
		if (txt != null)
			txt.setText(title);
		// Only null hides the bar; an empty title leaves it visible.
		if (title == null && titlebar != null)
			titlebar.setVisibility(View.GONE);
	}

	@Override
	public void setTitle(int resId) {
		setTitle(getString(resId));
	}

	public void setIcon2(int res) {
		ImageView icon = bar(R.id.icon2);
		if (icon != null)
			icon.setImageResource(res);
	}

	public void setIcon2ClickListener(View.OnClickListener lin) {
		View area = bar(R.id.icon2Area);
		if (area != null)
			area.setOnClickListener(lin);
	}

	protected void onBack() {
		finish();
	}

	public void setStatusBarTintColor(int color) {
		// Setting the status bar colour needs API 21; on older devices nothing changes.
		if (Build.VERSION.SDK_INT >= 21)
			getWindow().setStatusBarColor(color);
	}

	public int getColors(int colorRes) {
		return getResources().getColor(colorRes);
	}

	public void start(Class<?> c) {
		startActivity(new Intent(this, c));
	}

	/**
	 * Shows the fragment of that class in containerId (created on first use, tagged with the class
	 * name) and hides the other fragments of that container.
	 */
	public void turnToFragment(Class<? extends Fragment> c, int containerId) {
		FragmentManager fm = getSupportFragmentManager();
		// The tag lookup finds the fragment an earlier call added for the same class.
		Fragment to = fm.findFragmentByTag(c.getName());
		FragmentTransaction ft = fm.beginTransaction();
		List<Fragment> fs = fm.getFragments();
		if (fs != null)
			for (Fragment f : fs)
				if (f != null && f != to && f.getId() == containerId && !f.isHidden())
					ft.hide(f);
		if (to == null) {
			try {
				// Needs a public no-argument constructor; otherwise the error is rethrown
				// unchecked.
				to = c.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			ft.add(containerId, to, c.getName());
		} else
			ft.show(to);
		// Allows the switch even after state was saved, though it may then be lost on restore.
		// Executing at once lets the next call's tag lookup see this fragment.
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
	}

	protected void reload() {
	}

	protected void initNetServer() {
		// Created with this activity as both the context and the UIUpdateHandler that receives
		// every callback.
		if (mNServer == null)
			mNServer = new NetServer(this, this);
	}

	@Override
	public void requestAsynGet(NAction act) {
		initNetServer();
		mNServer.requestAsynGet(act);
	}

	@Override
	public void requestAsynPost(NAction act) {
		initNetServer();
		mNServer.requestAsynPost(act);
	}

	@Override
	public NetSession getSession() {
		// Comes straight from NetSession, so no server is created for it.
		return NetSession.instance(this);
	}

	@Override
	public void cancelRequest(int rCode) {
		// With no server yet, no request was sent, so there is nothing to cancel.
		if (mNServer != null)
			mNServer.cancelRequest(rCode);
	}

	@Override
	public void cancelAllRequest() {
		if (mNServer != null)
			mNServer.cancelAllRequest();
	}

	@Override
	public void useCache(boolean enable) {
		initNetServer();
		mNServer.useCache(enable);
	}

	@Override
	public void nofityUpdate(int rCode, BaseBean result) {
	}

	@Override
	public void nofityUpdate(int rCode, float progress) {
	}

	@Override
	public void dealData(int rCode, BaseBean res) {
	}

	@Override
	public void loadFaild(int rCode, BaseBean bb) {
		// Default failure handling: a short toast with the message NetServer built.
		UiUtils.shortM(bb.msg);
	}

	@Override
	public void emptyData(int rCode, BaseBean res) {
	}

	@Override
	public void requestStart() {
	}

	@Override
	public void requestFinish() {
		// Finish and cancel both clear the loading dialog and indicator, so a screen need not do
		// it after each request.
		UiUtils.cancelLoadDialog();
		UiUtils.cancelLoad(that);
	}

	@Override
	public void requestCancel() {
		UiUtils.cancelLoadDialog();
		UiUtils.cancelLoad(that);
	}
}
