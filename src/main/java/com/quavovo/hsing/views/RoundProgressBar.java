/*
 * Draws a translucent full ring with an opaque white arc over it, then the percentage text centred
 * inside. setProgress clamps the value and invalidates the view. onDraw then recomputes the
 * geometry from the current size on every pass, so resizing needs no extra handling. Stroke widths
 * and text size are multiplied by screen density.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Ring that fills clockwise from the top with a percentage (0 to 100), the number in its middle.
 */
public class RoundProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setColor(0x66FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Clamping keeps the sweep between 0 and 360 degrees; for example, 150 becomes 100 and -5
        // becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is a centred square of side min(width, height), inset by half the stroke,
        // because a stroke straddles its path. For a 100x60 view with a 3px stroke, the oval runs
        // from (21.5, 1.5) to (78.5, 58.5).
        float inset = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
                (getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
        canvas.drawOval(oval, ringPaint);
        // Starting at -90 degrees puts the arc's start at the top, and a positive sweep runs
        // clockwise. Progress 25 gives 360f * 25 / 100 = 90 degrees, a quarter of the ring.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);
        // ascent is negative and descent positive, so subtracting their average moves the baseline
        // to where the text's middle sits on the oval's centre.
        float textY = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(String.format(Locale.US, "%d%%", progress), oval.centerX(), textY, textPaint);
    }
}
