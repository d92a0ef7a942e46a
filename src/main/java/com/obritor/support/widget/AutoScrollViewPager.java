package com.obritor.support.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that moves to the next page every few seconds while it is on screen and has more
 * than one page; after the last page it goes back to the first.
 */
public class AutoScrollViewPager extends ViewPager {
	static final long INTERVAL = 4000;

	final Runnable next = new Runnable() {
		@Override
		public void run() {
			PagerAdapter a = getAdapter();
			// With no adapter or a single page the loop stops, and it is not posted again until
			// restart.
			if (a == null || a.getCount() < 2)
				return;
			// Wraps around: from the last of 3 pages (index 2) the next is 0.
			setCurrentItem((getCurrentItem() + 1) % a.getCount(), true);
			postDelayed(this, INTERVAL);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		// A new adapter restarts the timer, so the first move comes a full interval later.
		restart();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		restart();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the pending move so a detached pager does not keep scrolling.
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}

	void restart() {
		// Removing first means repeated calls never leave two loops running.
		removeCallbacks(next);
		postDelayed(next, INTERVAL);
	}
}
