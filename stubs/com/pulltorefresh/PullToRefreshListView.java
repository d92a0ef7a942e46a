/*
 * Stand-in for the pull-to-refresh library's PullToRefreshListView (no registry serves it).
 * The refreshable view is a ListView whose header row (list position 0) is the pull indicator.
 */
package com.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected void placeHeader(TextView header) {
		addListHeader(getRefreshableView(), header);
	}

	/** The header row holds the indicator; it has no height while the indicator is hidden. */
	static void addListHeader(ListView list, TextView header) {
		FrameLayout row = new FrameLayout(list.getContext());
		row.addView(header);
		list.addHeaderView(row, null, false);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
