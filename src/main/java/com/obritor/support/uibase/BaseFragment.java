/*
 * Base fragment that builds its view from the layout id returned by getViewId through
 * InjectUtility, then lets the subclass's initView run, then scales text by the stored device font
 * setting. It also acts as its own network callback. Request methods lazily create one NetServer
 * bound to this fragment. onDestroyView cancels pending requests and removes the fragment from the
 * MyApplication registry that onCreate added it to. The title bar helpers share a lazily built
 * ViewFillterEnhance over mRootView, so they only work after onCreateView has run.
 */
package com.obritor.support.uibase;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obritor.base.Config;
import com.obritor.base.MyApplication;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.InjectUtility;
import com.obritor.support.net.NAction;
import com.obritor.support.net.NetRequestHandler;
import com.obritor.support.net.NetServer;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.net.cache.NetSession;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.utils.ViewFillterEnhance;

public abstract class BaseFragment extends Fragment implements
		NetRequestHandler, UIUpdateHandler {
	/**
	 * mAct and that both hold the host activity captured in onCreate; onDestroyView clears only
	 * that.
	 */
	protected FragmentActivity mAct;
	protected Activity that;
	protected View mRootView;
	protected ViewFillterEnhance mFiller;
	protected NetServer mNServer;
	/**
	 * Cached screen values from UiUtils.WHD, computed on the first getWHD call.
	 */
	int[] WHD;
	/**
	 * Set by initTitlebar; non-null means the back listener is already attached.
	 */
	View titlebar = null;

	public int[] getWHD() {
		if (WHD == null)
			WHD = UiUtils.WHD(mAct);
		return WHD;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		that = mAct = getActivity();
		// Paired with removeFragment in onDestroyView.
		MyApplication.getInstance().addFragment(this);
		super.onCreate(savedInstanceState);
	}

	public abstract void initView();

	/**
	 * One NetServer per fragment, created on the first request or useCache call; the cancel
	 * methods never create it, so before the first request they do nothing.
	 */
	protected void initNetServer() {
		if (mNServer == null) {
			mNServer = new NetServer(mAct, this);
		}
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
		return NetSession.instance(mAct);
	}

	@Override
	public void cancelRequest(int rCode) {
		if (mNServer != null) {
			mNServer.cancelRequest(rCode);
		}
	}

	@Override
	public void cancelAllRequest() {
		if (mNServer != null) {
			mNServer.cancelAllRequest();
		}
	}

	@Override
	public void useCache(boolean enable) {
		initNetServer();
		mNServer.useCache(enable);
	}

	@Override
	public void nofityUpdate(int rCode, float progress) {
	}

	@Override
	public void nofityUpdate(int rCode, BaseBean result) {
	}

	@Override
	public void dealData(int rCode, BaseBean res) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView runs after mRootView is assigned, so subclass lookups through getView find
		// views in the new layout.
		mRootView = InjectUtility.initInjectView(this, getViewId());
		initView();
		// applySize gets 1 when the device font setting equals "大", otherwise 0; the cast requires
		// the root view to be a ViewGroup.
		if("大".equals(Config.getDefautDeviceInfo(that).font)){
			UiUtils.applySize((ViewGroup) mRootView, 1);
		}else{
			UiUtils.applySize((ViewGroup) mRootView, 0);
		}
		return mRootView;
	}

	/**
	 * The cast is unchecked, so a wrong target type fails with ClassCastException where the caller
	 * assigns the result.
	 */
	public <T extends View> T getView(int viewId) {
		return (T) mRootView.findViewById(viewId);
	}

	public int getViewId() {
		return 0;
	}

	protected void initViewFiller() {
		if (mFiller == null)
			mFiller = new ViewFillterEnhance(mRootView);
	}

	@Override
	public void loadFaild(int rCode, BaseBean bb) {
		// Shows the message carried by the failed result as a short toast.
		UiUtils.shortM(bb.msg);
	}

	@Override
	public void emptyData(int rCode, BaseBean res) {
	}

	public void finish() {
		if (mAct != null) {
			mAct.finish();
		}
	}

	public void setTitle(CharSequence title) {
		// The text is set before the null check, so a null title clears the label and then hides
		// the whole bar.
		initTitlebar();
		mFiller.setText(R.id.titlebarTxt, title);
		if (title == null) {
			titlebar.setVisibility(View.GONE);
		}
	}

	public void setTitle(int resId) {
		setTitle(getString(resId));
	}

	public void setIcon1(int res) {
		initTitlebar();
		// A zero or negative resource id hides the back area instead of setting an icon.
		if (res <= 0) {
			mFiller.setViewVisible(R.id.back_area, false);
		} else {
			mFiller.setImageResourse(R.id.back_icon, res);
		}

	}

	public void setIcon2(int res) {

		initTitlebar();
		mFiller.setImageResourse(R.id.icon2, res);

	}

	public void setIcon2ClickListener(View.OnClickListener lin) {
		initTitlebar();
		mFiller.setOnClickListener(R.id.icon2Area, lin);
	}

	/**
	 * Requires R.id.titlebar inside mRootView; taps on the back area go through onBack, which
	 * finishes the host activity unless overridden.
	 */
	protected void initTitlebar() {
		if (titlebar == null) {
			initViewFiller();
			titlebar = mFiller.getView(R.id.titlebar);
			mFiller.setOnClickListener(R.id.back_area, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBack();
				}
			});
		}
	}

	protected void onBack() {
		finish();
	}

	@Override
	public void onDestroyView() {
		// Requests are cancelled and the fragment unregistered before that is cleared.
		cancelAllRequest();
		MyApplication.getInstance().removeFragment(this);
		Logger.E("视图销毁 " + this);
		that = null;
		super.onDestroyView();
	}

	@Override
	public void requestStart() {

	}

	@Override
	public void requestFinish() {
		// Finish and cancel share the same teardown of the loading dialog and the loading view on
		// the host activity.
		UiUtils.cancelLoadDialog();
		UiUtils.cancelLoad(that);
	}

	@Override
	public void requestCancel() {
		UiUtils.cancelLoadDialog();
		UiUtils.cancelLoad(that);
	}
}
