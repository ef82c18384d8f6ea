/*
 * A relative layout that, on a touch-down, counts a bottom strip as tall as the watched view as
 * inside and everything above it as outside, and hands outside touches to the watcher. It never
 * intercepts other events, nor any touch when there is no watcher or watched view, or the watched
 * view is not visible.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class InterceptRelativeLayout extends RelativeLayout {
    private View watchView;
    private InterceptRelativeWatcher watcher;
    public InterceptRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InterceptRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (watcher != null && watchView != null && watchView.getVisibility() == View.VISIBLE) {
                // Example: height 1000, watched view 300 and touch y 600 give delta 100, so the
                // watcher decides; touch y 800 gives -100 and takes the default path.
                float delta = getHeight() - watchView.getHeight() - event.getY();
                if (delta > 0){
                    return watcher.onOutsideTouch();
                }else {
                    return super.onInterceptTouchEvent(event);
                }
            }
        }
        return false;
    }


    public void setWatchView(View watchView) {
        this.watchView = watchView;
    }

    public interface InterceptRelativeWatcher {
        boolean onOutsideTouch();
    }

    /** The watcher under the name SessionCommentActivity implements. */
    public interface InterceptWatcher extends InterceptRelativeWatcher {
    }

    public void setWatcher(InterceptRelativeWatcher watcher) {
        this.watcher = watcher;
    }
}
