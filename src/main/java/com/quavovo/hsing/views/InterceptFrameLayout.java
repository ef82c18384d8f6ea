/*
 * A frame layout that, once a watcher is set, checks where each new touch lands against a list of
 * watched views. A touch-down inside a visible watched view takes the default path. A touch that
 * misses makes the watcher's result the intercept decision and sets consumed. After that,
 * onTouchEvent swallows the events this layout receives until the next touch-down.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class InterceptFrameLayout extends FrameLayout {
    private final List<View> watchViews = new ArrayList<>();
    private boolean consumed;
    private InterceptWatcher watcher;
    public InterceptFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InterceptFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void addWatchView(View view){
        watchViews.add(view);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only the touch-down is tested, and consumed is reset there so each gesture starts fresh.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            consumed = false;
            if (watcher != null) {
                boolean hit = false;
                // The watched views' rects are in window coordinates, so the touch is moved there
                // from this layout's own.
                int[] origin = new int[2];
                getLocationInWindow(origin);
                // Views are checked in list order. The first visible one that holds the point
                // returns the default result at once; each visible one before it that misses has
                // already set consumed and hit.
                for (View watchView : watchViews) {
                    if (watchView.getVisibility() == View.VISIBLE) {
                        Rect rect = new Rect();
                        watchView.getGlobalVisibleRect(rect);
                        if (rect.contains((int) event.getX() + origin[0], (int) event.getY() + origin[1])) {
                            return super.onInterceptTouchEvent(event);
                        }
                        consumed = true;
                        hit = true;
                    }
                }
                // With no visible watched view, hit stays false and the default decision applies.
                if (hit) {
                    return this.watcher.onOutsideTouch();
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (consumed){
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Adds rather than replaces, so calling it twice with the same view lists that view twice.
     */
    public void setWatchView(View watchView) {
        addWatchView(watchView);
    }

    public interface InterceptWatcher{
        boolean onOutsideTouch();
    }

    public void setWatcher(InterceptWatcher watcher) {
        this.watcher = watcher;
    }
}
