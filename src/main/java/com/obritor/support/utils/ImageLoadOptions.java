package com.obritor.support.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.obritor.shengminghuan.R;

/**
 * Universal Image Loader display options used by the screens.
 */
public class ImageLoadOptions {
	/**
	 * Each is built on first use and then shared.
	 */
	static DisplayImageOptions def, noCache, cirImg;

	static DisplayImageOptions.Builder base() {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.support_img_placeholder)
				.showImageForEmptyUri(R.drawable.support_img_placeholder).showImageOnFail(R.drawable.support_img_placeholder)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true);
	}

	public static DisplayImageOptions getDefaultOption() {
		if (def == null)
			def = base().cacheInMemory(true).cacheOnDisk(true).build();
		return def;
	}

	/** Avatars: always fetched again, since the same address gets a new picture. */
	public static DisplayImageOptions getNoCacheOption() {
		if (noCache == null)
			noCache = base().cacheInMemory(false).cacheOnDisk(false).build();
		return noCache;
	}

	/** Drawn as a circle. */
	public static DisplayImageOptions getDefaultCirImgOption() {
		if (cirImg == null)
			cirImg = base().cacheInMemory(true).cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build();
		return cirImg;
	}
}
