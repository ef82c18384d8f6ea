/*
 * Draws a pulsing effect around a speaker: a bitmap is drawn twice in concentric rectangles that a
 * background thread grows outward and fades, and each one snaps back to the base size at full
 * opacity when it touches the view's edges. setInfo sets the base square's size and setResId the
 * image, and the geometry is worked out from the measured size on the first draw. start4 starts a
 * worker thread that steps the rectangles every 60 ms and requests redraws; after stop it finishes
 * and restores the starting layout.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quavovo.hsing.utils.ScreenUtil;

public class SeatSpeakView extends View implements Runnable {
    private int resId;
    private Bitmap bitmap;
    private RectF[] rects;
    /**
     * Per-ring opacity; onDraw draws values below 0 as 0.
     */
    private int[] alphas;
    private float left, right;
    private float top, bottom;
    private int dpWidth, dpHeight;
    private int inset;
    private float shrinkStep, fadeStep;
    private static final int COUNT = 2;
    private int viewWidth = 0, viewHeight = 0;
    /**
     * Starts true so that the first start4 call launches a worker.
     */
    private boolean stopped = true;
    private int lastResId = 0;
    private Paint paint;
    /**
     * The thread that owns the animation; any other thread still in the loop exits.
     */
    private Thread worker;

    public SeatSpeakView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setAntiAlias(true);
        rects = new RectF[COUNT];
        alphas = new int[COUNT];
    }

    /**
     * Puts each ring back at its staggered start: ring i is inset by inset * i on every side, with
     * alpha 255 + i * 127. Rings that onDraw has not created yet are skipped.
     */
    private void reset() {
        for (int i = 0; i < COUNT; i++) {
            if (rects[i] != null) {
                rects[i].set(left + inset * i, top + inset * i,
                        right - inset * i, bottom - inset * i);
            }
            alphas[i] = 255 + i * 127;
        }
    }

    public void setResId(int resId, int controlWidth, int controlHeight) {
        this.resId = resId;
    }

    public void start4() {
        if (stopped) {
            stopped = false;
            // A new thread is made on each start; worker is set under the same monitor that run
            // checks, so an older thread still sleeping will find it is no longer the owner.
            Thread t = new Thread(this);
            synchronized (this) {
                worker = t;
            }
            t.start();
        }
    }

    public void stop() {
        stopped = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewWidth == 0 || viewHeight == 0) {
            int width = this.getMeasuredWidth();
            int height = this.getMeasuredHeight();
            // shrinkStep spreads the margin around the base square over 40 steps, so a ring
            // starting at the base size touches the edge after 40 steps, about 2.4 s.
            shrinkStep = (width - dpWidth) / 2.0f / 40;
            // fadeStep is 255 / 8 / 5 = 6.375; after the int cast each step takes off about 7
            // (255, 248, 241...), so a ring fades out at about the time it reaches the edge.
            fadeStep = 255.0f / (7 + 1) / 5;
            left = (width - dpWidth) / 2.0f;
            right = left + dpWidth;
            top = (height - dpHeight) / 2.0f;
            bottom = top + dpHeight;
            // With COUNT 2, the second ring starts inset by half the left margin, so the two rings
            // pulse out of step.
            inset = (int) left / COUNT;
            for (int i = 0; i < COUNT; i++) {
                rects[i] = new RectF(left + inset * i, top + inset * i,
                        right - inset * i, bottom - inset * i);
                alphas[i] = 255 + i * 127;
            }
            viewWidth = width;
            viewHeight = height;
        }
        // Decodes again when the bitmap is missing or recycled, or when setResId changed the
        // resource; if decoding yields nothing, nothing is drawn.
        if (bitmap == null || bitmap.isRecycled() || resId != lastResId) {
            bitmap = BitmapFactory.decodeResource(getResources(), resId);
            lastResId = resId;
            if (bitmap == null || bitmap.isRecycled())
                return;
        }
        for (int i = 0; i < COUNT; i++) {
            paint.setAlpha(alphas[i] > 0 ? alphas[i] : 0);
            canvas.drawBitmap(bitmap, null, rects[i], paint);
        }
    }

    @Override
    public void run() {
        while (!stopped) {
            synchronized (this) {
            // A thread left over from an earlier start4 returns here without touching the rings.
            if (worker != Thread.currentThread()) {
                return;
            }
            // Until the first draw has set up the rings, the loop only sleeps.
            if (viewWidth != 0 && viewHeight != 0) {
                for (int i = 0; i < COUNT; i++) {
                    rects[i].left = rects[i].left - shrinkStep;
                    rects[i].top = rects[i].top - shrinkStep;
                    rects[i].right = rects[i].right + shrinkStep;
                    rects[i].bottom = rects[i].bottom + shrinkStep;
                    alphas[i] = (int) (alphas[i] - fadeStep);
                    if (rects[i].left <= 0 || rects[i].top <= 0 || rects[i].right >= viewWidth || rects[i].bottom >= viewHeight) {
                        rects[i].set(left, top, right, bottom);
                        alphas[i] = 255;
                    }
                }
                postInvalidate();
            }
            }
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        synchronized (this) {
            // Only the owning thread resets, so an old thread exiting cannot disturb a newer
            // animation.
            if (worker == Thread.currentThread()) {
                reset();
            }
        }
    }

    /**
     * Sets the base square's side in pixels, converted from dp; it must be called before the first
     * draw, because the geometry is computed only once.
     */
    public void setInfo(float radius) {
        int px = ScreenUtil.dpToPx(radius);
        dpHeight = px;
        dpWidth = px;
    }
}
