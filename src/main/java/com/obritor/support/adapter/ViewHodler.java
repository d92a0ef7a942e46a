/*
 * Caches the child views of one row by id on first lookup and sets text, colour, visibility,
 * images and checks through them. The constructor stores the holder as the row's tag, so
 * ViewHolderAdapter can get it back from a recycled row.
 */
package com.obritor.support.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obritor.support.utils.ImageLoadOptions;

/**
 * The views of one list row, found once and kept as the row's tag.
 */
public class ViewHodler {
	final View mConvertView;
	final SparseArray<View> views = new SparseArray<View>();
	DisplayImageOptions options;

	public ViewHodler(View convertView) {
		mConvertView = convertView;
		convertView.setTag(this);
	}

	public View getmConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
		View v = views.get(id);
		if (v == null) {
			v = mConvertView.findViewById(id);
			// A missing id stores null, which reads back as absent, so it is searched again on
			// each lookup.
			views.put(id, v);
		}
		// The cast is unchecked: asking for the wrong view type fails only where the result is
		// used, as a ClassCastException.
		return (T) v;
	}

	public void setText(int id, CharSequence text) {
		TextView v = getView(id);
		v.setText(text);
	}

	public void setTextColor(int id, int color) {
		TextView v = getView(id);
		v.setTextColor(color);
	}

	public void setVisibility(int id, boolean visible) {
		// false hides the view with GONE, so it also gives up its space.
		setVisibility(id, visible ? View.VISIBLE : View.GONE);
	}

	public void setVisibility(int id, int visibility) {
		getView(id).setVisibility(visibility);
	}

	public void setOptions(DisplayImageOptions options) {
		this.options = options;
	}

	/** Loads the address into the ImageView with the options set, else the default ones. */
	public void setImageURL(int id, String url) {
		ImageView v = getView(id);
		ImageLoader.getInstance().displayImage(url, v, options != null ? options : ImageLoadOptions.getDefaultOption());
	}

	public void setImageResourse(int id, int res) {
		ImageView v = getView(id);
		v.setImageResource(res);
	}

	public void setCheck(int id, boolean checked) {
		CompoundButton v = getView(id);
		v.setChecked(checked);
	}
}
