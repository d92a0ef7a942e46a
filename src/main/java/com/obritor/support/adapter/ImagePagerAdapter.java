/*
 * Pager of full-size ImageViews, one built per page. instantiateItem picks the item at the
 * position modulo the list size. It shows an Integer as a drawable resource and loads anything
 * else by its string form. destroyItem removes the view that instantiateItem returned.
 */
package com.obritor.support.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obritor.support.utils.ImageLoadOptions;

import java.util.List;

/**
 * Banner pages: an Integer item is a drawable, anything else the address of a picture. With an
 * infinite loop, more than one picture repeats without end.
 */
public class ImagePagerAdapter<T> extends PagerAdapter {
	Context mContext;
	List<T> mData;
	boolean infiniteLoop;
	DisplayImageOptions options = ImageLoadOptions.getDefaultOption();

	public ImagePagerAdapter(Context context, List<T> data) {
		mContext = context;
		mData = data;
	}

	public ImagePagerAdapter<T> setInfiniteLoop(boolean infiniteLoop) {
		this.infiniteLoop = infiniteLoop;
		return this;
	}

	public ImagePagerAdapter<T> setOptions(DisplayImageOptions options) {
		this.options = options;
		return this;
	}

	@Override
	public int getCount() {
		int n = mData == null ? 0 : mData.size();
		// Example: three pictures with looping report Integer.MAX_VALUE pages. One picture, an
		// empty or null list, or no looping reports the real size.
		return infiniteLoop && n > 1 ? Integer.MAX_VALUE : n;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Example: with 3 items, position 7 shows item 1; the modulo only matters when looping.
		T item = mData.get(position % mData.size());
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (item instanceof Integer)
			iv.setImageResource((Integer) item);
		else
			ImageLoader.getInstance().displayImage(String.valueOf(item), iv, options);
		container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The view itself is the page key, which isViewFromObject compares by identity.
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object o) {
		container.removeView((View) o);
	}
}
