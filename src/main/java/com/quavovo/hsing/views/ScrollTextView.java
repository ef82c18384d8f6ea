/*
 * Draws one line of text at a horizontal offset and, when the text is wider than allowed, slides
 * it left on a background loop until its right end reaches an end position. The loop is started
 * from onFinishInflate on the shared thread pool and checks once a second while idle.
 * setScrollText arms a new scroll, the next draw switches the loop to 20 ms steps, and reaching
 * the end calls a listener on the main thread. State shared between the loop and setScrollText is
 * guarded by lock, and detaching makes the loop exit as parked so attaching can resubmit it.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.valtemex.hsing.R;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.utils.ScreenUtil;

public class ScrollTextView extends HSingTextXView implements Runnable {
    private CharSequence text;
    /**
     * Horizontal draw position of the text; it starts at 0 and only decreases while scrolling.
     */
    private float offsetX;
    private Rect textBounds = new Rect();
    /**
     * Sleep in milliseconds between loop passes: 1000 while waiting, 20 once a scroll is being
     * drawn.
     */
    private long delay = 1000;
    private int maxWidth;
    private float step = ScreenUtil.dpToPxFloat(1.0F);
    private OnScrollFinishedListener callback;
    private Object lock = new Object();

    private boolean stopped;
    private boolean scrolling;
    /**
     * Set when a scroll is armed; the first draw after that clears it and shortens the delay.
     */
    private boolean fresh;
    private boolean pauseBeforeStart;
    private boolean detached;
    /**
     * True when the loop returned because the view was detached, so attaching has to start it
     * again.
     */
    private boolean parked;

    /**
     * -1 means the end position is the measured width minus 2 dp.
     */
    private int endWidth = -1;
    private boolean force;

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void stop() {
        stopped = true;
    }

    public void start() {
        stopped = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scrolling && fresh) {
            fresh = false;
            delay = 20;
        }
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        float baseline = (getMeasuredHeight() / 2 - fm.descent + (fm.bottom - fm.top) / 2);
        // Drawn by hand instead of through super.onDraw, so the text appears only at offsetX,
        // vertically centred from the font metrics.
        canvas.drawText(text.toString(), offsetX, baseline, getPaint());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getPaint().setColor(getResources().getColor(R.color.pure_white));
        scrolling = false;
        ThreadPoolManager.getInstance().executeShort(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        synchronized (lock) {
            detached = false;
            // Resubmits only when the loop exited as parked, so a loop that is still running is
            // not doubled.
            if (parked) {
                parked = false;
                ThreadPoolManager.getInstance().executeShort(this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        synchronized (lock) {
            detached = true;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void run() {
        while (!stopped) {
            try {
                synchronized (lock) {
                    if (detached) {
                        parked = true;
                        return;
                    }
                    // Each step holds lock, so setScrollText cannot swap text or reset offsetX
                    // halfway through. The 600 ms pause before the first step waits on lock.
                    if (scrolling) {
                        if (pauseBeforeStart) {
                            pauseBeforeStart = false;
                            // wait releases lock, so setScrollText can still run during the pause;
                            // continue then checks detached and scrolling again.
                            lock.wait(600);
                            continue;
                        }
                        offsetX -= step;
                        int finalWidth;
                        if (endWidth == -1)
                            finalWidth = this.getMeasuredWidth() - ScreenUtil.dpToPx(2.0F);
                        else
                            finalWidth = endWidth;
                        // The scroll ends when the text's right edge reaches finalWidth, and
                        // offsetX is clamped onto it: for text 300 px wide, an end of 200 px and a
                        // 1 px step, that takes 100 passes, about 2 s at 20 ms each.
                        if (this.textBounds.width() + offsetX <= finalWidth) {
                            offsetX = finalWidth - this.textBounds.width();
                            scrolling = false;
                            fresh = true;
                            delay = 1000;
                            // The listener runs on the main thread; copying it to a local first
                            // means one that was cleared in the meantime is not called.
                            post(() -> {
                                OnScrollFinishedListener listener = callback;
                                if (listener != null) {
                                    listener.onScrollFinished();
                                }
                            });
                        }
                        postInvalidate();
                    }
                }
                // Sleeping outside the lock keeps setScrollText from being blocked for the whole
                // delay.
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnScrollFinishedListener {
        void onScrollFinished();
    }

    /**
     * @Method setCallback
     * @Parameter OnScrollFinishedListener callback
     * @Return 设置回调
     */
    public void setCallback(OnScrollFinishedListener callback) {
        this.callback = callback;
    }

    /**
     * @Method setEndWidth
     * @Parameter int endWidth
     * @Return 设置宽度
     */
    public void setEndWidth(int endWidth) {
        this.endWidth = endWidth;
    }

    /**
     * @Method setForce
     * @Parameter boolean force
     * @Return 设置强制
     */
    public void setForce(boolean force) {
        this.force = force;
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        super.setMaxWidth(maxWidth);
    }

    /**
     * @Method setScrollText
     * @Parameter CharSequence text
     * @Return 设置显示文本
     */
    public void setScrollText(CharSequence text) {
        synchronized (lock) {
            this.text = text;
            getPaint().getTextBounds(this.text.toString(), 0, this.text.length(), textBounds);
            offsetX = 0;
            fresh = true;
            pauseBeforeStart = true;
            // maxWidth stays 0 until setMaxWidth is called, so until then any text with visible
            // width scrolls; force makes text scroll even when it fits.
            scrolling = textBounds.width() > maxWidth || force;
        }
        super.setText(text);
    }

    /**
     * @Method setSpeed
     * @Parameter float speed
     * @Return 设置速度
     */
    public void setSpeed(float speed) {
        // At about 50 passes a second, speed is roughly pixels per second: a speed of 100 gives 2
        // px per 20 ms pass.
        step = speed / 50;
    }
}
