/*
 * Stand-in for the pull-to-refresh library's PullToRefreshSwipeExpandListView (no registry serves it).
 * The refreshable view is a SwipeMenuExpandListView whose header row (list position 0) is the pull indicator.
 */
package com.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuExpandListView;

public class PullToRefreshSwipeExpandListView extends PullToRefreshBase<SwipeMenuExpandListView> {

	public PullToRefreshSwipeExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeMenuExpandListView createRefreshableView(Context context, AttributeSet attrs) {
		return new SwipeMenuExpandListView(context);
	}
}
