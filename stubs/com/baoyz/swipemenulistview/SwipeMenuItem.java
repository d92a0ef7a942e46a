/*
 * Stand-in for the swipe-menu library's SwipeMenuItem (no registry serves it): one button of a row's swipe menu.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
	private String title;
	private int titleColor;
	private Drawable background;
	private int width;

	/**
	 * The context is dropped, unlike the library's item.
	 */
	public SwipeMenuItem(Context context) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	/** Width in pixels. */
	public void setWidth(int width) {
		this.width = width;
	}

	public String getTitle() {
		return title;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public Drawable getBackground() {
		return background;
	}

	public int getWidth() {
		return width;
	}
}
