/*
 * Draws a full background ring and, over it, a round-capped arc whose sweep is progress percent of
 * 360 degrees. setProgress stores the value and asks for a redraw.
 */
package com.melnono.think.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose coloured arc shows progress from 0 to 100, starting at the top, clockwise.
 */
public class CircularProgressView extends View {
    private Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    /**
     * No range check is made here; callers are expected to keep the value between 0 and 100.
     */
    private int progress;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both rings use a stroke of 8 dp converted to pixels, for example 24 px at density 3.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(stroke);
        backPaint.setColor(Color.parseColor("#F1ECFD"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FF763EE7"));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One stroke width is subtracted so the stroke, which is centred on the path, stays inside
        // the view: a 200 px view with a 24 px stroke gives a radius of 88.
        float radius = (Math.min(getWidth(), getHeight()) - backPaint.getStrokeWidth()) / 2;
        rect.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        canvas.drawArc(rect, 0, 360, false, backPaint);
        // The arc starts at -90 degrees, which is the top. Progress 25 gives 360 * 25 / 100f = 90
        // degrees, ending at the right. The float divisor keeps fractions such as 3.6 degrees per
        // step.
        canvas.drawArc(rect, -90, 360 * progress / 100f, false, progressPaint);
    }
}
