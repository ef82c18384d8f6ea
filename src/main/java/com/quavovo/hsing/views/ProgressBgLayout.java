package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A layout with a fan shaped progress bar drawn behind its children
 *
 */
public class ProgressBgLayout extends RelativeLayout {
    /**
     * This view is created in onFinishInflate, so setPercent and setReverse may only be called
     * after inflation.
     */
    private ProgressBgView progressView;

    public ProgressBgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Dynamically insert the progress view at the bottom
     */
    private void addProgressView() {
        progressView = new ProgressBgView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Index 0 puts it first in drawing order, so it stays behind every inflated child.
        addView(progressView, 0, lp);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Add progress view to the bottom of parent layout
        addProgressView();
    }

    /**
     * Update the progress status
     *
     * @param progressPercent the progress ratio, 0.0 to 1.0
     */
    public void setPercent(float progressPercent) {
        progressView.setPercent2(progressPercent);
    }

    /**
     * Set the sector should be rendered clockwise or counter-clockwise
     *
     * @param reverse true for counter-clockwise
     */
    public void setReverse(boolean reverse) {
        progressView.setReverse2(reverse);
    }

    /**
     * Secondary view that draws the fan shaped progress bar.
     *
     */
    private class ProgressBgView extends View {
        private Paint paint;
        private RectF arcRect;
        private int sweepAngle, startAngle;
        private boolean reverse;

        /**
         * Instantiates a new progress view.
         *
         * @param context
         *            the context
         */
        public ProgressBgView(Context context) {
            super(context);
            initPaint();
        }

        /**
         * Initializes the brush
         */
        private void initPaint() {
            paint = new Paint();
            paint.setColor(0xff0000ff);
        }

        /**
         * Called by parent layout to update progress
         *
         * @param progressPercent
         */
        public void setPercent2(float progressPercent) {
            // The fraction becomes whole degrees, so 0.25 gives 90. The sector starts at 12
            // o'clock (-90). When reversed it instead ends there, so a 90-degree sweep runs from
            // 180 to 270.
            sweepAngle = (int) (progressPercent * 360);
            startAngle = reverse ? 270 - sweepAngle : -90;
            invalidate();
        }

        /**
         * Set the sector should be rendered clockwise or counter-clockwise
         *
         * @param reverse
         *            true for counter-clockwise
         */
        public void setReverse2(boolean reverse) {
            // This takes effect on the next setPercent2, because the start angle is computed
            // there.
            this.reverse = reverse;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawArc(arcRect, startAngle, sweepAngle, true, paint);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int size = getMeasuredWidth();
            // The arc bounds come from the first measured width only, so later size changes keep
            // the old sector. The radius is size * sqrt(2) / 2 so the circle reaches the view's
            // corners. A size of 100 gives a radius of about 70.7 and bounds from -20.7 to 120.7.
            if (arcRect == null) {
                // We need to the radius of the enclosing circle of the square
                // with diagonal equaling to the size of the view
                float circleRadius = (float) (Math.sqrt(2) * size / 2.0);
                arcRect = new RectF();
                float topLeftOffset = -(circleRadius - size / 2.0f);
                arcRect.left = topLeftOffset;
                arcRect.top = topLeftOffset;
                arcRect.right = topLeftOffset + 2 * circleRadius;
                arcRect.bottom = topLeftOffset + 2 * circleRadius;
            }
        }
    }
}
