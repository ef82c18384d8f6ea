/*
 * Draws a rounded square in the app's orange with a pie-shaped sector erased from it, so the
 * orange part that remains shows progress. Paints are created only in onFinishInflate, and the
 * rectangles are fixed at the first measure from the view width. The view therefore has to come
 * from an inflated layout and be measured before it draws.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ScreenUtil;

public class ProgressBgView extends View {
    private RectF arcRect, bgRect;
    private Paint arcPaint, bgPaint;
    private PorterDuffXfermode xfermode;
    private int startAngle, sweepAngle;
    private boolean reverse;
    private int cornerRadius;

    public ProgressBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initPaints() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(0xffffffff);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(getResources().getColor(R.color.orange));

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        cornerRadius = ScreenUtil.dpToPx(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The square and the arc are drawn in a layer, so DST_OUT removes only the orange under
        // the sector. restore then composites the result.
        canvas.saveLayer(0, 0, arcRect.width(), arcRect.height(), null,
                Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, bgPaint);
        arcPaint.setXfermode(xfermode);
        canvas.drawArc(arcRect, startAngle, sweepAngle, true, arcPaint);
        arcPaint.setXfermode(null);
        canvas.restore();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int size = getMeasuredWidth();
        if (arcRect == null) {
            // The radius is half the square's diagonal, so the circle passes through all four
            // corners. For size 100: radius about 70.7, offset about -20.7, and the rectangle
            // spans about -20.7 to 120.7.
            float circleRadius = (float) (Math.sqrt(2) * size / 2.0);
            arcRect = new RectF();
            float topLeftOffset = -(circleRadius - size / 2.0f);
            arcRect.left = topLeftOffset;
            arcRect.top = topLeftOffset;
            arcRect.right = topLeftOffset + 2 * circleRadius;
            arcRect.bottom = topLeftOffset + 2 * circleRadius;
        }

        if (bgRect == null) {
            bgRect = new RectF();
            bgRect.left = 0;
            bgRect.top = 0;
            // Only the width is used, so the background is a square even if the view is taller.
            bgRect.right = 0 + size;
            bgRect.bottom = 0 + size;
        }
    }

    /**
     * Update the progress status
     *
     * @param progressPercent
     *            the progress ratio, 0.0 to 1.0
     */
    public void setPercent(float progressPercent) {
        // The erased sweep is (1 - p) * 360. For p 0.25, the sweep is 270. When not reversed it
        // starts at 0 and ends at the top, leaving orange from the top to the right. When reversed
        // it runs from the top to the left side.
        sweepAngle = (int) ((1 - progressPercent) * 360);
        startAngle = reverse ? -90 : 270 - sweepAngle;
        invalidate();
    }

    /**
     * Set the sector should be rendered clockwise or counter-clockwise
     *
     * @param reverse
     *            true for counter-clockwise
     */
    public void setReverse(boolean reverse) {
        // The new direction shows only after the next setPercent recomputes startAngle.
        this.reverse = reverse;
    }
}
