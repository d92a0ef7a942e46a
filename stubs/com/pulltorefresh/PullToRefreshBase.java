/*
 * Stand-in for the pull-to-refresh library's PullToRefreshBase (no registry serves it).
 * A FrameLayout holding the refreshable view and a small text indicator (over its top, or in a list's header row):
 * a drag down while the view is at its top (or up at its end, in BOTH mode) past a threshold calls the OnRefreshListener2.
 */
package com.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	/**
	 * This stub has only three modes. The library's Mode also has PULL_FROM_END and
	 * MANUAL_REFRESH_ONLY.
	 */
	public enum Mode {
		/** No pull at all. */
		DISABLED,
		/** Pull down at the top only (the default). */
		PULL_FROM_START,
		/** Pull down at the top and up at the end. */
		BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	/** Shows "下拉刷新"/"松开刷新"/"正在刷新..." at the start. */
	private final TextView mHeader;
	private final TextView mFooter;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	private float mDownX, mDownY;
	/** 1 = pulling down at the start, -1 = pulling up at the end, 0 = no pull. */
	private int mPull;
	private final int mSlop, mThreshold;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mHeader = indicator(context);
		if (mRefreshableView instanceof ListView) {
			// In a list the header row (list position 0) holds the indicator; it has no height while hidden.
			FrameLayout row = new FrameLayout(context);
			row.addView(mHeader);
			((ListView) mRefreshableView).addHeaderView(row, null, false);
		} else
			super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		mFooter = indicator(context);
		super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private static TextView indicator(Context context) {
		TextView t = new TextView(context);
		t.setGravity(Gravity.CENTER);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		t.setTextColor(Color.DKGRAY);
		t.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
		int p = (int) (10 * context.getResources().getDisplayMetrics().density);
		t.setPadding(0, p, 0, p);
		t.setVisibility(View.GONE);
		return t;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	/** Ends the refreshing state and hides the indicators. */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	private boolean canScroll(int direction) {
		if (mRefreshableView.getVisibility() != View.VISIBLE)
			return false;
		if (mRefreshableView instanceof AbsListView)
			return ((AbsListView) mRefreshableView).canScrollList(direction);
		return mRefreshableView.canScrollVertically(direction);
	}

	/** Decides, once the finger moved past the slop, whether this drag is a pull. */
	private void checkPull(MotionEvent e) {
		float dy = e.getY() - mDownY, dx = e.getX() - mDownX;
		if (mRefreshing || mMode == Mode.DISABLED || Math.abs(dy) <= mSlop || Math.abs(dy) < Math.abs(dx))
			return;
		if (dy > 0 && !canScroll(-1))
			mPull = 1;
		else if (dy < 0 && mMode == Mode.BOTH && !canScroll(1))
			mPull = -1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = e.getX();
			mDownY = e.getY();
			mPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPull == 0)
				checkPull(e);
			break;
		}
		return mPull != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float dy = e.getY() - mDownY;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = e.getX();
			mDownY = e.getY();
			mPull = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPull == 0)
				checkPull(e);
			if (mPull > 0)
				show(mHeader, dy >= mThreshold ? "松开刷新" : "下拉刷新");
			else if (mPull < 0)
				show(mFooter, -dy >= mThreshold ? "松开加载更多" : "上拉加载更多");
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int pull = mPull;
			mPull = 0;
			if (pull != 0 && e.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= mThreshold)
				refresh(pull > 0);
			else if (!mRefreshing)
				onRefreshComplete();
			return true;
		}
		return super.onTouchEvent(e);
	}

	private static void show(TextView t, String text) {
		t.setText(text);
		t.setVisibility(View.VISIBLE);
	}

	/** Enters the refreshing state and calls the listener, as a finished pull does. */
	private void refresh(boolean start) {
		mRefreshing = true;
		show(start ? mHeader : mFooter, start ? "正在刷新..." : "正在加载...");
		if (mListener != null) {
			if (start)
				mListener.onPullDownToRefresh(this);
			else
				mListener.onPullUpToRefresh(this);
		}
	}
}
