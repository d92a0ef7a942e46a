/*
 * getView takes the holder from a recycled row's tag, or inflates layoutId into a new one, and
 * then calls fillView with the item at that position. A null list counts as empty.
 */
package com.obritor.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter that inflates one layout per row, keeps a {@link ViewHodler} as its tag and lets
 * the subclass fill it.
 */
public abstract class ViewHolderAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mData;
	protected int layoutId;

	public ViewHolderAdapter(Context mContext, List<T> mData, int layoutId) {
		this.mContext = mContext;
		this.mData = mData;
		this.layoutId = layoutId;
	}

	public abstract void fillView(ViewHodler holder, T mItem, int position);

	public List<T> getData() {
		return mData;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		// There is no null check here, but getCount returns 0 for a null list, so the list never
		// asks for an item.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it shifts when items before it are removed.
		return position;
	}

	public int getColor(int colorRes) {
		return mContext.getResources().getColor(colorRes);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row must come from this adapter and carry a ViewHodler tag.
		ViewHodler holder = convertView == null ? new ViewHodler(LayoutInflater.from(mContext).inflate(layoutId, parent, false))
				: (ViewHodler) convertView.getTag();
		fillView(holder, getItem(position), position);
		return holder.getmConvertView();
	}
}
