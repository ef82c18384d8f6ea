/*
 * Counts repeated sends on a text view and draws a white arc that fills a full circle over two
 * seconds after each increment. Each incrementCount restarts the sweep from zero. If no further
 * increment arrives before the arc completes, the view hides itself, zeroes the count and calls
 * the cancel listener. The cancelled flag tells a sweep stopped by a restart apart from one that
 * ran to its end.
 */
package com.quavovo.hsing.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.CancelCallback;
import com.quavovo.hsing.utils.ScreenUtil;

import java.util.Locale;

/**
 * 连续发送计数View，外圈圆弧显示剩余时间
 */
public class RepeatSend extends HSingTextXView {
    private Paint paint;
    /**
     * Current arc length in degrees, 0 to 360, driven by the animator.
     */
    private float sweepAngle;
    private RectF arcBounds;
    private int viewWidth;
    private int viewHeight;
    private ValueAnimator animator;
    private int count;

    /**
     * Set when a running sweep is cancelled for a restart, so the end callback that follows does
     * not reset the count.
     */
    private boolean cancelled;

    /**
     * Inset of the arc from the view edges; it is larger than half the 3 dp stroke, so the ring is
     * not clipped.
     */
    private int strokePadding;

    private CancelCallback cancelListener;

    public RepeatSend(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(context.getResources().getColor(R.color.pure_white));
        paint.setStrokeWidth(ScreenUtil.dpToPx(3.0F));
        paint.setStrokeCap(Paint.Cap.ROUND);

        strokePadding = ScreenUtil.dpToPx(3.42f);

        arcBounds = new RectF();
    }

    private void startSweep() {
        // Cancelling fires onAnimationCancel and then onAnimationEnd; the flag set in the first
        // makes the second return early.
        if (animator != null && (animator.isStarted() || animator.isRunning())) {
            animator.cancel();
        }
        // The animator and its listeners are built once and reused for every later sweep.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, 360);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(2000);
            animator.addUpdateListener(animation -> {
                sweepAngle = (float) animation.getAnimatedValue();
                invalidate();
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (cancelled) {
                        return;
                    }
                    sweepAngle = 0;
                    invalidate();
                    // Reached only when a sweep completes without a restart, i.e. two seconds
                    // passed with no further increment.
                    reset();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Cleared on each start, so a sweep that follows a restart can still reset
                    // when it completes.
                    cancelled = false;
                }
            });
        }
        animator.start();
    }

    public void reset() {
        setVisibility(View.GONE);
        sweepAngle = 0;
        count = 0;
        cancelled = false;
        if (cancelListener != null) {
            cancelListener.cancel();
        }
    }

    public void incrementCount() {
        setVisibility(View.VISIBLE);
        // E.g. three taps within two seconds show the counts 1, 2 and 3, restarting the sweep each
        // time.
        count++;
        setText(String.format(Locale.US, HSingApplication.getResString(R.string.x_num), count));
        startSweep();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Starts at -90 degrees, the top of the circle, and sweeps clockwise.
        canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getWidth();
        viewHeight = getHeight();
        if (arcBounds == null) {
            arcBounds = new RectF(strokePadding, strokePadding, viewWidth - strokePadding, viewHeight - strokePadding);
        } else {
            arcBounds.set(strokePadding, strokePadding, viewWidth - strokePadding, viewHeight - strokePadding);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes the arc box on resize; e.g. a 100 px view with a 10 px inset gives the box
        // 10,10 to 90,90.
        viewWidth = getWidth();
        viewHeight = getHeight();
        if (arcBounds == null) {
            arcBounds = new RectF(strokePadding, strokePadding, viewWidth - strokePadding, viewHeight - strokePadding);
        } else {
            arcBounds.set(strokePadding, strokePadding, viewWidth - strokePadding, viewHeight - strokePadding);
        }
    }

    public void setOnCancelListener(CancelCallback cancelListener) {
        this.cancelListener = cancelListener;
    }
}
