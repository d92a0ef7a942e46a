/*
 * fillView sets each row's text and its selection colours together. setSeclection stores the
 * chosen index, with -1 meaning none, and redraws the list.
 */
package com.obritor.support.adapter;

import android.content.Context;
import android.widget.TextView;

import com.obritor.shengminghuan.R;

import java.util.List;

/**
 * Rows of a drop-down list: each shows the item's title (its getTitle(), else its text); the
 * selected row is highlighted.
 */
public class Pop_Adapter<T> extends ViewHolderAdapter<T> {
	int selection = -1;

	public Pop_Adapter(Context context, List<T> data) {
		super(context, data, R.layout.support_pop_item);
	}

	public void setSeclection(int position) {
		selection = position;
		notifyDataSetChanged();
	}

	@Override
	public void fillView(ViewHodler holder, T mItem, int position) {
		// The root of support_pop_item is used as the TextView itself.
		TextView tv = (TextView) holder.getmConvertView();
		tv.setText(title(mItem));
		boolean sel = position == selection;
		tv.setBackgroundColor(getColor(sel ? R.color.support_pop_selected : R.color.white));
		tv.setTextColor(getColor(sel ? R.color.main : R.color.text2));
	}

	static String title(Object item) {
		try {
			// getMethod finds only public getTitle methods, inherited ones included. If there is
			// none, or it throws, the item's toString is shown instead, which is how
			// ServiceFragment.Category shows its title.
			return String.valueOf(item.getClass().getMethod("getTitle").invoke(item));
		} catch (Exception e) {
			return String.valueOf(item);
		}
	}
}
