/*
 * Keeps a horizontal row of thumbnails of picked files, with the add button always the last child.
 * attachActivity must be called first, or the button does nothing. The chosen file reaches addFile
 * only when that activity's result handling for REQUEST_CODE passes it on.
 */
package com.obritor.support.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obritor.shengminghuan.R;
import com.obritor.support.uibase.PhotoSelActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of picked pictures followed by an add button. The button opens PhotoSelActivity for
 * result with request code 0x99; the activity hands the chosen file back through addFile. At most
 * MAX pictures; the button hides when the row is full.
 */
public class MultiImageUploadView extends LinearLayout {
	public static final int REQUEST_CODE = 0x99;
	static final int MAX = 5;

	/**
	 * Its order matches the thumbnails in the row, which are inserted before the add button.
	 */
	final List<File> files = new ArrayList<File>();
	final TextView add;
	final int size, margin;
	Activity activity;

	public MultiImageUploadView(Context context) {
		this(context, null);
	}

	public MultiImageUploadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		float d = getResources().getDisplayMetrics().density;
		// The thumbnail and button side is 60 dp, so 120 px at density 2. The same value sets the
		// decode sample size.
		size = (int) (60 * d);
		margin = (int) (6 * d);
		add = new TextView(context);
		add.setText("+");
		add.setTextSize(28);
		add.setGravity(Gravity.CENTER);
		add.setTextColor(getResources().getColor(R.color.text4));
		add.setBackgroundResource(R.drawable.support_upload_add);
		add.setContentDescription("添加图片");
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity != null)
					activity.startActivityForResult(new Intent(activity, PhotoSelActivity.class), REQUEST_CODE);
			}
		});
		addView(add, params());
	}

	LayoutParams params() {
		LayoutParams lp = new LayoutParams(size, size);
		lp.rightMargin = margin;
		return lp;
	}

	/** The activity that starts the picker and receives its result. */
	public void attachActivity(Activity activity) {
		this.activity = activity;
	}

	public List<File> getFiles() {
		// Returns a copy, so callers cannot change the row's list.
		return new ArrayList<File>(files);
	}

	public void addFile(File file) {
		// A full row or a missing file is ignored without any message.
		if (files.size() >= MAX || !file.exists())
			return;
		files.add(file);
		ImageView iv = new ImageView(getContext());
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setImageBitmap(thumbnail(file));
		// getChildCount() - 1 is the add button's index, so each new picture goes just before it.
		addView(iv, getChildCount() - 1, params());
		add.setVisibility(files.size() >= MAX ? GONE : VISIBLE);
	}

	Bitmap thumbnail(File file) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), o);
		// Subsamples by the shorter side over the target size: a shorter side of 3000 px with size
		// 120 gives 25. A picture smaller than size gives 1 and decodes at full size.
		o.inSampleSize = Math.max(1, Math.min(o.outWidth, o.outHeight) / size);
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), o);
	}
}
