/*
 * Draws a set of thin concentric stroke circles centred in the view, each fainter than the one
 * inside it. Sizes are given in dp and turned into pixels with the screen density read once in
 * init, so resetValue must run after density is set. Every setter recomputes or repaints, and
 * onDraw only reads the precomputed radii.
 */
package com.obritor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.obritor.support.utils.Logger;

//同心圆

public class ConcentricCircle extends View {

    public ConcentricCircle(Context context) {
        super(context);
        init(context);
    }

    public ConcentricCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * grap and minRadiu are in dp; num is the circle count and also the length of radiusArr.
     */
    private int grap = 6;
    private int num = 4;
    private int minRadiu = 42;
    private int color = 0xffffffff;
    private int[] radiusArr;
    private Paint paint;
    private int startAlpha = 250;

    private void init(Context context) {
        paint = new Paint();
        WindowManager wmanager = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics dm = new DisplayMetrics();
        wmanager.getDefaultDisplay().getMetrics(dm);
        this.density = dm.density;
        resetValue(num);
    }

    public void setStartAlpha(int startAlpha) {
        this.startAlpha = startAlpha;
        invalidate();
    }

    public void setNum(int num) {
        this.num = num;
        resetValue(num);
        invalidate();
    }

    public void setMinRadiu(int raidu) {
        minRadiu = raidu;
        // Calls setNum so the radii are rebuilt from the new minimum radius and the view is
        // redrawn.
        setNum(num);
    }

    /**
     * Only the colour's RGB survives drawing, because onDraw overwrites the paint's alpha for each
     * circle.
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    private float density;

    /**
     * Radius i is (minRadiu + grap·i)·density rounded; at density 2 the defaults give 84, 96, 108
     * and 120 px. A count of 0 draws nothing, and a negative count makes the array allocation
     * throw.
     */
    private void resetValue(int num) {
        radiusArr = new int[num];
        for (int i = 0; i < radiusArr.length; i++) {
            radiusArr[i] = (int) (((minRadiu + grap * i) * density + 0.5f));
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < radiusArr.length; i++) {

            // Alpha falls with the square of the ring number: with 250, integer division gives
            // 250, 62, 27 and 15.
            paint.setAlpha(startAlpha / ((i + 1) * (i + 1)));
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radiusArr[i],
                    paint);
            Logger.D(getWidth() + "  " + radiusArr[i]);
        }
        super.onDraw(canvas);
    }

}
