/*
 * Draws one dot per page of a ViewPager and fills the dot of the current page. Nothing is drawn
 * until setViewPager gives a count, because count stays 0 before that. setViewPager also sets the
 * pager's page-change listener, which replaces any listener set earlier through the same setter.
 */
package com.obritor.support.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.obritor.shengminghuan.R;

/**
 * A row of dots, one per page of a ViewPager, the current page's dot filled with the main colour.
 * Page positions beyond count (an endless pager) wrap around.
 */
public class CirclePageIndicator extends View {
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final float radius, gap;
	int count, current;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = getResources().getDisplayMetrics().density;
		radius = 4 * d;
		gap = 8 * d;
	}

	public void setViewPager(int count, ViewPager pager) {
		this.count = count;
		// The modulo maps endless-pager positions onto the dots: with count 3, item 7 lights dot
		// 1. The count check avoids dividing by zero.
		current = count > 0 ? pager.getCurrentItem() % count : 0;
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				current = CirclePageIndicator.this.count > 0 ? position % CirclePageIndicator.this.count : 0;
				invalidate();
			}
		});
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, at density 2 (radius 8, gap 16), three dots give 3*16 + 2*16 = 80 px plus
		// padding.
		int w = (int) (count * 2 * radius + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
		int h = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = count * 2 * radius + Math.max(0, count - 1) * gap;
		// x starts at the centre of the first dot, so the whole row is centred in the view's
		// width.
		float x = (getWidth() - width) / 2 + radius, y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? getResources().getColor(R.color.main) : 0x99FFFFFF);
			canvas.drawCircle(x + i * (2 * radius + gap), y, radius, paint);
		}
	}
}
