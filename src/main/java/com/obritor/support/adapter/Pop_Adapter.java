package com.obritor.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obritor.shengminghuan.R;

import java.util.List;

/**
 * Rows of a drop-down list: each shows the item's title (its getTitle(), else its text); the
 * selected row is highlighted.
 */
public class Pop_Adapter<T> extends BaseAdapter {
	Context mContext;
	List<T> mData;
	int selection = -1;

	public Pop_Adapter(Context context, List<T> data) {
		mContext = context;
		mData = data;
	}

	public void setSeclection(int position) {
		selection = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.support_pop_item, parent, false));
		tv.setText(title(getItem(position)));
		boolean sel = position == selection;
		tv.setBackgroundColor(mContext.getResources().getColor(sel ? R.color.support_pop_selected : R.color.white));
		tv.setTextColor(mContext.getResources().getColor(sel ? R.color.main : R.color.support_text));
		return tv;
	}

	static String title(Object item) {
		try {
			return String.valueOf(item.getClass().getMethod("getTitle").invoke(item));
		} catch (Exception e) {
			return String.valueOf(item);
		}
	}
}
