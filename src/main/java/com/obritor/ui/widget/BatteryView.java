package com.obritor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery: an outline with a cap, filled to the power level (0-100) in a colour that tells the
 * level: red up to 20, orange up to 50, green above.
 */
public class BatteryView extends View {
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	int power;

	public BatteryView(Context context) {
		super(context);
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPower(int power) {
		// The level is clamped to 0..100, so 150 draws full and -5 draws empty.
		this.power = Math.max(0, Math.min(100, power));
		invalidate();
	}

	/** The colour of the fill at the current level. */
	public int getPaintColor() {
		// The bounds are inclusive: 20 is red, 50 is orange, 51 is green.
		return power <= 20 ? 0xFFE53935 : power <= 50 ? 0xFFFB8C00 : 0xFF43A047;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float d = getResources().getDisplayMetrics().density, stroke = 2 * d;
		float w = getWidth() - getPaddingLeft() - getPaddingRight(), h = getHeight() - getPaddingTop() - getPaddingBottom();
		// The cap is 6% of the width but at least 3dp; at density 2 and width 200 px that is
		// max(6, 12) = 12 px.
		float cap = Math.max(3 * d, w * 0.06f), l = getPaddingLeft(), t = getPaddingTop();
		// The body is inset by half the stroke so the outline stays inside the padding.
		RectF body = new RectF(l + stroke / 2, t + stroke / 2, l + w - cap - stroke / 2, t + h - stroke / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(0xFF888888);
		canvas.drawRoundRect(body, 2 * d, 2 * d, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(body.right + stroke / 2, t + h * 0.3f, l + w, t + h * 0.7f, paint);
		float in = stroke * 1.5f;
		paint.setColor(getPaintColor());
		// The fill sits 1.5 strokes inside the body and its width scales with the level: 50 fills
		// half the inner width.
		canvas.drawRect(body.left + in, body.top + in, body.left + in + (body.width() - 2 * in) * power / 100f,
				body.bottom - in, paint);
	}
}
