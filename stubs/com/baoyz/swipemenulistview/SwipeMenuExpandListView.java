/*
 * Stand-in for the swipe-menu library's SwipeMenuExpandListView (no registry serves it).
 * An ExpandableListView whose group rows reveal the buttons of a SwipeMenu when swiped left; a button
 * click calls OnMenuItemClickListener with the group position, the menu and the button index.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class SwipeMenuExpandListView extends ExpandableListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mCreator;
	private OnMenuItemClickListener mListener;
	private final int mSlop;
	private float mDownX, mDownY;
	private SwipeRow mTouchRow, mOpenRow;
	private int mStartScroll;
	/** 0 = no swipe, 1 = swiping a row, 2 = eating a touch that closed the open row. */
	private int mState;

	public SwipeMenuExpandListView(Context context) {
		super(context);
		setGroupIndicator(null);
		setDivider(new ColorDrawable(0xFFE5E5E5));
		setChildDivider(new ColorDrawable(0xFFE5E5E5));
		setDividerHeight(1);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	private SwipeRow rowAt(float x, float y) {
		int pos = pointToPosition((int) x, (int) y);
		if (pos == INVALID_POSITION)
			return null;
		View v = getChildAt(pos - getFirstVisiblePosition());
		return v instanceof SwipeRow ? (SwipeRow) v : null;
	}

	private void closeOpenRow() {
		if (mOpenRow != null)
			mOpenRow.scrollTo(0, 0);
		mOpenRow = null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		int action = e.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = e.getX();
			mDownY = e.getY();
			mState = 0;
			mTouchRow = rowAt(mDownX, mDownY);
			// A touch anywhere but on the open row's buttons only closes that row.
			if (mOpenRow != null && (mOpenRow != mTouchRow || mDownX < mOpenRow.getWidth() - mOpenRow.menuWidth())) {
				closeOpenRow();
				mState = 2;
			}
			mStartScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
		}
		if (mState == 2) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				mState = 0;
			return true;
		}
		return super.dispatchTouchEvent(e);
	}

	/** Starts a swipe once the finger moved sideways past the slop on a row with a menu. */
	private boolean checkSwipe(MotionEvent e) {
		float dx = e.getX() - mDownX, dy = e.getY() - mDownY;
		if (mTouchRow == null || mTouchRow.menuWidth() == 0 || Math.abs(dx) <= mSlop || Math.abs(dx) <= Math.abs(dy)
				|| (dx > 0 && mStartScroll == 0))
			return false;
		mState = 1;
		getParent().requestDisallowInterceptTouchEvent(true);
		MotionEvent cancel = MotionEvent.obtain(e);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_MOVE && mState == 0 && checkSwipe(e))
			return true;
		return super.onInterceptTouchEvent(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int action = e.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && mState == 0)
			checkSwipe(e);
		if (mState != 1)
			return super.onTouchEvent(e);
		int mw = mTouchRow.menuWidth();
		int scroll = Math.max(0, Math.min(mw, mStartScroll + (int) (mDownX - e.getX())));
		if (action == MotionEvent.ACTION_MOVE) {
			mTouchRow.scrollTo(scroll, 0);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mState = 0;
			if (action == MotionEvent.ACTION_UP && scroll > mw / 2) {
				mTouchRow.scrollTo(mw, 0);
				mOpenRow = mTouchRow;
			} else {
				mTouchRow.scrollTo(0, 0);
				if (mOpenRow == mTouchRow)
					mOpenRow = null;
			}
		}
		return true;
	}

	/** A group row: the adapter's view, with the menu buttons laid out just past its right edge. */
	private class SwipeRow extends ViewGroup {
		View content;
		final SwipeMenu menu;
		final LinearLayout menuView;
		int groupPosition;

		SwipeRow(View content, SwipeMenu menu) {
			super(content.getContext());
			this.menu = menu;
			menuView = new LinearLayout(getContext());
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final SwipeMenuItem item = items.get(i);
				final int index = i;
				TextView button = new TextView(getContext());
				button.setText(item.getTitle());
				button.setTextColor(item.getTitleColor());
				button.setBackground(item.getBackground());
				button.setGravity(Gravity.CENTER);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						closeOpenRow();
						scrollTo(0, 0);
						if (mListener != null)
							mListener.onMenuItemClick(groupPosition, SwipeRow.this.menu, index);
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
			setContent(content);
		}

		void setContent(View view) {
			if (content != null)
				removeView(content);
			content = view;
			addView(view, 0);
		}

		int menuWidth() {
			int w = 0;
			for (SwipeMenuItem item : menu.getMenuItems())
				w += item.getWidth();
			return w;
		}

		@Override
		protected void onMeasure(int widthSpec, int heightSpec) {
			int w = MeasureSpec.getSize(widthSpec);
			LayoutParams lp = content.getLayoutParams();
			content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
			int h = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			setMeasuredDimension(w, h);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int w = r - l, h = b - t;
			content.layout(0, 0, w, h);
			menuView.layout(w, 0, w + menuView.getMeasuredWidth(), h);
		}
	}

	/** Hands every call to the app's adapter and wraps its group views in SwipeRows. */
	private class MenuAdapter implements ExpandableListAdapter {
		final ExpandableListAdapter a;

		MenuAdapter(ExpandableListAdapter adapter) {
			a = adapter;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
			View content = a.getGroupView(groupPosition, isExpanded, row == null ? null : row.content, parent);
			if (row == null) {
				SwipeMenu menu = new SwipeMenu();
				if (mCreator != null)
					mCreator.create(menu);
				row = new SwipeRow(content, menu);
			} else if (row.content != content) {
				row.setContent(content);
			}
			if (row == mOpenRow)
				mOpenRow = null;
			row.scrollTo(0, 0);
			row.groupPosition = groupPosition;
			return row;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			return a.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			a.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			a.unregisterDataSetObserver(observer);
		}

		@Override
		public int getGroupCount() {
			return a.getGroupCount();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return a.getChildrenCount(groupPosition);
		}

		@Override
		public Object getGroup(int groupPosition) {
			return a.getGroup(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return a.getChild(groupPosition, childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return a.getGroupId(groupPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return a.getChildId(groupPosition, childPosition);
		}

		@Override
		public boolean hasStableIds() {
			return a.hasStableIds();
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return a.isChildSelectable(groupPosition, childPosition);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return a.areAllItemsEnabled();
		}

		@Override
		public boolean isEmpty() {
			return a.isEmpty();
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			a.onGroupExpanded(groupPosition);
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
			a.onGroupCollapsed(groupPosition);
		}

		@Override
		public long getCombinedChildId(long groupId, long childId) {
			return a.getCombinedChildId(groupId, childId);
		}

		@Override
		public long getCombinedGroupId(long groupId) {
			return a.getCombinedGroupId(groupId);
		}
	}
}
