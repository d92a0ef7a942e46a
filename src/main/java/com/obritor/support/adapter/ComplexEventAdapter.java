package com.obritor.support.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link ViewHolderAdapter} whose rows report clicks on chosen child views to listeners, with
 * the row's position and item.
 */
public abstract class ComplexEventAdapter<T> extends ViewHolderAdapter<T> {
	/**
	 * The ids apply to every row. Add them before rows are built, since only getView sets the
	 * listeners.
	 */
	final List<Integer> childIds = new ArrayList<Integer>();
	final List<OnItemChildClickListener<T>> listeners = new ArrayList<OnItemChildClickListener<T>>();

	public interface OnItemChildClickListener<T> {
		void onItemChildClick(int position, List<T> data, T mItem, View v);
	}

	public ComplexEventAdapter(Context mContext, List<T> mData, int layoutId) {
		super(mContext, mData, layoutId);
	}

	/** Adds child views of each row whose clicks are reported. */
	public void addClickListener(int... ids) {
		for (int id : ids)
			childIds.add(id);
	}

	public void addOnItemChildClickListener(OnItemChildClickListener<T> listener) {
		listeners.add(listener);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// super runs first so the row already carries its ViewHodler tag.
		View row = super.getView(position, convertView, parent);
		ViewHodler holder = (ViewHodler) row.getTag();
		// A new listener on each getView binds the current position, so a recycled row reports its
		// new position.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				T item = getItem(position); // read once: a listener may remove the row
				// Every listener gets every click, in the order added.
				for (OnItemChildClickListener<T> l : listeners)
					l.onItemChildClick(position, mData, item, v);
			}
		};
		for (int id : childIds) {
			View child = holder.getView(id);
			// Ids not found in the row layout are skipped.
			if (child != null)
				child.setOnClickListener(click);
		}
		return row;
	}
}
