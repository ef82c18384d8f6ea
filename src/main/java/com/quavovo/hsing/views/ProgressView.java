/*
 * Draws a circular download indicator: a full gray track, an arc from the top going clockwise for
 * the percentage, and the percent text in the center. Paints are built in onFinishInflate, and a
 * one-time global layout listener runs computeLayout once the width is nonzero. Calling applyStyle
 * or setDownloadProgress before inflation would therefore touch null paints. The static textOffset
 * shifts the text left in every instance at once.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ScreenUtil;

public class ProgressView extends View {
    private Paint progressPaint, trackPaint, textPaint;
    private Context context;
    private int sweepAngle, radius, strokeWidth, centerX, centerY, trackColor, progressColor, textX, textY;
    /**
     * This field is shared by every ProgressView. Any value set here moves the text in all of
     * them.
     */
    public static int textOffset;
    private RectF arcRect;

    private String percentText;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackColor = 0xff999999;
        this.context = context;
    }

    private void computeLayout() {
        // The stroke width defaults to 2 dp only when none was set. The paints receive strokeWidth
        // only here.
        if (strokeWidth == 0) {
            strokeWidth = ScreenUtil.dpToPxWithContext(getContext(), 2);
        }
        progressPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStrokeWidth(strokeWidth);
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // The stroke is kept inside the view. For example, width 100 and stroke 4 give radius 46
        // and an arc rectangle from 4 to 96.
        radius = getWidth() / 2 - strokeWidth;
        arcRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        textX = (int) ((getWidth() - textPaint.measureText(percentText)) / 2);
        // The baseline is placed so that the text's ascent-to-descent box is centered on centerY.
        textY = (int) (centerY + (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent());
    }

    private void initPaints() {
        progressColor = HSingApplication.getResColor(R.color.color_ff6a3e);

        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint();
        textPaint.setColor(progressColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ScreenUtil.dpToPxWithContext(getContext(), 12.68f));

        percentText = "0%";

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Width is 0 before the first layout. The listener removes itself after the first
                // run, so later layouts do not recompute the geometry.
                if (getWidth() != 0) {
                    computeLayout();
                    invalidate();
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    public void applyStyle(int strokeWidth, int trackColor, int progressColor, int textSize) {
        this.trackColor = trackColor;
        this.progressColor = progressColor;
        this.strokeWidth = strokeWidth;
        trackPaint.setColor(trackColor);
        progressPaint.setColor(this.progressColor);
        textPaint.setTextSize(textSize);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, trackPaint);
        // An angle of -90 starts the arc at the top. It grows clockwise by sweepAngle.
        canvas.drawArc(arcRect, -90, sweepAngle, false, progressPaint);
        // Recomputed on each draw so that the current textOffset is included.
        textX = (int) ((getWidth() - textPaint.measureText(percentText)) / 2 - textOffset);
        canvas.drawText(percentText, textX, textY, textPaint);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initPaints();
    }

    public void setDownloadProgress(int downloadProgress) {
        // Multiplying before dividing keeps integer precision: 50 becomes 180 degrees and 33
        // becomes 118.
        sweepAngle = downloadProgress * 18 / 5;
        percentText = downloadProgress + "%";
        textX = (int) ((getWidth() - textPaint.measureText(percentText)) / 2 - textOffset);
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so that none passes on to the parent.
        return true;
    }

}
