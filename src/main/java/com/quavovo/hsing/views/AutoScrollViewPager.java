/*
 * A ViewPager that, while auto-scroll is on, posts scrollTask to its own message queue to advance
 * one page every interval ms. From the last page it wraps to page 0 without a smooth scroll. The
 * autoScroll flag and the one posted task are the shared state: every start removes any pending
 * task before posting, so at most one is queued. A touch removes the pending task on down and
 * reposts it after up or cancel, and window attach and detach do the same, so the pages hold still
 * while touched or detached.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Banner pager: moves to the next page every interval while auto-scroll runs (from the last page
 * back to the first), holds still while touched, and reports a tap on a page to its
 * OnPageClickListener with the current page index.
 */
public class AutoScrollViewPager extends ViewPager {
    private static final int DEFAULT_INTERVAL = 5000;

    private OnPageClickListener pageClickListener;
    private int interval = DEFAULT_INTERVAL;
    private boolean autoScroll;
    private float downX;
    private float downY;
    private final int touchSlop;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // Stops rescheduling once auto-scroll is off or there are fewer than two pages, so the
            // task ends itself.
            if (!autoScroll || adapter == null || adapter.getCount() <= 1) {
                return;
            }
            // With 3 pages, current item 2 gives (2 + 1) % 3 = 0; the jump back to the first page
            // is made without animation, while forward steps animate.
            int next = (getCurrentItem() + 1) % adapter.getCount();
            setCurrentItem(next, next != 0);
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        pageClickListener = listener;
    }

    /** The adapter the pages come from. */
    public PagerAdapter getWrapperAdapter() {
        return getAdapter();
    }

    public void startAutoScroll() {
        startAutoScroll(interval);
    }

    public void startAutoScroll(int intervalMillis) {
        interval = intervalMillis;
        autoScroll = true;
        // Drops a task already queued, so calling start twice does not make the pages advance
        // twice per interval.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(scrollTask);
    }

    /** Holds the pages still until auto-scroll is started again. */
    public void pauseAutoScroll() {
        autoScroll = false;
        removeCallbacks(scrollTask);
    }

    public void startAutoPlay() {
        startAutoScroll();
    }

    public void stopAutoPlay() {
        stopAutoScroll();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                removeCallbacks(scrollTask);
                break;
            case MotionEvent.ACTION_UP:
                // A tap is an up within touchSlop of the down point on both axes; a longer move
                // counts as a swipe and reports nothing.
                if (pageClickListener != null && getAdapter() != null && getAdapter().getCount() > 0
                        && Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
                    pageClickListener.onPageClick(this, getCurrentItem());
                }
                // fall through: scrolling resumes after the touch
            case MotionEvent.ACTION_CANCEL:
                if (autoScroll) {
                    removeCallbacks(scrollTask);
                    postDelayed(scrollTask, interval);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            removeCallbacks(scrollTask);
            postDelayed(scrollTask, interval);
        }
    }

    public interface OnPageClickListener {
        void onPageClick(AutoScrollViewPager pager, int position);
    }
}
