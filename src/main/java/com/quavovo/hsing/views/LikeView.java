/*
 * Draws a list of FloatingBitmap animations. While the view is attached, a background thread
 * requests a redraw about every 10 ms. Each draw advances and paints every animation whose start
 * time has passed and drops the ones that report they are finished. The thread posts only when the
 * list is non-empty, so an empty view does not keep redrawing. Detaching stops the thread and
 * nulls both lists, and the next attach recreates them.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class LikeView extends View implements Runnable {

    private volatile boolean stopped = false;

    private ArrayList<FloatingBitmap> likes;
    /**
     * Collects finished animations during a draw so they can be removed after the loop instead of
     * during iteration.
     */
    private ArrayList expired;

    private Context context;

    private volatile Thread thread;

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void initLists() {
        likes = new ArrayList<>();
        expired = new ArrayList<>();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new thread starts on each attach. The stopped flag set on detach, or a newer thread
        // replacing it, ends its loop.
        stopped = false;
        if (likes == null) {
            initLists();
        }

        thread = new Thread(this);
        thread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stopped = true;

        likes.clear();
        likes = null;
        expired.clear();
        expired = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            long current = System.currentTimeMillis();

            // update returns false once an animation is finished. Its final frame is still drawn
            // before it is queued for removal.
            for (FloatingBitmap anim : likes) {
                if (anim.getStartTime() < current) {
                    boolean result = anim.update();

                    anim.draw(canvas);

                    if (!result) {
                        expired.add(anim);
                    }
                }
            }

            // Removal happens here, after the loop, because removing inside the for-each would
            // throw ConcurrentModificationException.
            likes.removeAll(expired);

            expired.clear();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initLists();
    }

    @Override
    public void run() {
        // Comparing the thread with the current field makes an older thread exit once a reattach
        // has started a newer one.
        while (!stopped && thread == Thread.currentThread()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A local copy is taken because detaching can set the field to null between the check
            // and the call.
            ArrayList<FloatingBitmap> current = likes;
            if (current != null && current.size() != 0)
                postInvalidate();
        }
    }

    public void setIsShow(boolean isShow) {
        if (!isShow) {
            likes.clear();
        }
    }
}
