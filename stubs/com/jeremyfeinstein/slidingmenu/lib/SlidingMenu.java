/*
 * Stand-in for the SlidingMenu library's SlidingMenu (no registry serves it).
 * A FrameLayout that wraps the activity's content; the menu view lies over the content's left side
 * (all but behindOffset pixels of the width) and is shown or hidden by toggle/showMenu/showContent,
 * with the content dimmed by fadeDegree while it shows. A tap on the dimmed content closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_NONE = 2;
	public static final int LEFT = 0;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private View mMenu;
	private final View mDim;
	private int mBehindOffset;
	private float mFadeDegree = 0.33f;
	private boolean mFadeEnabled = true;
	private boolean mShowing;
	private OnOpenedListener mOpened;
	private OnCloseListener mClose;
	private OnClosedListener mClosed;

	public SlidingMenu(Activity activity) {
		super(activity);
		mDim = new View(activity);
		mDim.setBackgroundColor(Color.BLACK);
		mDim.setVisibility(View.GONE);
		mDim.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		addView(mDim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Only TOUCHMODE_NONE is used: the menu opens by calls, not by a drag. */
	public void setTouchModeAbove(int mode) {
	}

	/** Width in pixels of the content strip left uncovered beside the open menu. */
	public void setBehindOffset(int px) {
		mBehindOffset = px;
		if (mMenu != null)
			((LayoutParams) mMenu.getLayoutParams()).rightMargin = px;
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	/** The menu lies over the content and does not scroll behind it, so the scale has no effect here. */
	public void setBehindScrollScale(float scale) {
	}

	/** Only LEFT is used: the menu sits on the left. */
	public void setMode(int mode) {
	}

	/** Moves the activity's content view into this layout and puts this layout in its place. */
	public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
		// slideStyle and actionbarOverlay are ignored here. The SlidingMenu library uses
		// slideStyle to choose whether the whole window or only the content slides.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = 0; content.getChildCount() > 0; i++) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			addView(child, i);
		}
		content.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutRes, this, false));
	}

	public void setMenu(View menu) {
		if (mMenu != null)
			removeView(mMenu);
		mMenu = menu;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.rightMargin = mBehindOffset;
		if (menu.getBackground() == null)
			menu.setBackgroundColor(Color.WHITE);
		menu.setClickable(true);
		menu.setVisibility(mShowing ? View.VISIBLE : View.GONE);
		addView(menu, lp);
	}

	public View getMenu() {
		return mMenu;
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void showMenu() {
		if (mShowing)
			return;
		mShowing = true;
		mDim.setAlpha(mFadeEnabled ? mFadeDegree : 0f);
		mDim.setVisibility(View.VISIBLE);
		if (mMenu != null)
			mMenu.setVisibility(View.VISIBLE);
		if (mOpened != null)
			mOpened.onOpened();
	}

	public void showContent() {
		if (!mShowing)
			return;
		if (mClose != null)
			mClose.onClose();
		mShowing = false;
		mDim.setVisibility(View.GONE);
		if (mMenu != null)
			mMenu.setVisibility(View.GONE);
		if (mClosed != null)
			mClosed.onClosed();
	}

	public void toggle() {
		if (mShowing)
			showContent();
		else
			showMenu();
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpened = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mClose = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosed = listener;
	}
}
