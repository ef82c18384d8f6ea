/*
 * A swipe-to-refresh container that gives up a gesture once it becomes a mostly horizontal drag,
 * so horizontally scrolling children receive it instead of starting a refresh. Touch slop, spinner
 * offset and color are set after inflation, and the drag state resets on every ACTION_DOWN.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtemex.hsing.R;

public class HSingSwipeRefreshLayout extends SwipeRefreshLayout {
    private int activePointerId;
    private float downX;
    private float downY;
    private boolean horizontalDrag;
    private int touchSlop;
    public HSingSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // This is set only after inflation; before then touchSlop is 0, so any horizontal lead
        // would count.
        touchSlop = configuration.getScaledTouchSlop();
        setProgressViewOffset(false, 0, 100);
        setColorSchemeResources(R.color.orange);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    // Stops intercepting once a mostly horizontal drag is detected
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                int activeIndex = event.findPointerIndex(activePointerId);
                downX = event.getX(activeIndex);
                downY = event.getY(activeIndex);
                // Each new gesture starts undecided.
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!horizontalDrag) {
                    activeIndex = event.findPointerIndex(activePointerId);
                    // The index is -1 when the tracked pointer is absent from this event, and then
                    // the test is skipped.
                    if (activeIndex != -1) {
                        int dx = (int) Math.abs(downX - event.getX(activeIndex));
                        int dy = (int) Math.abs(downY - event.getY(activeIndex));
                        // With touchSlop 16, a move of dx 20 and dy 5 counts as horizontal, but dx
                        // 20 and dy 25 does not.
                        if (dx > touchSlop && dx > dy) {
                            horizontalDrag = true;
                            return false;
                        }
                    }
                } else {
                    // Once horizontal, the rest of the gesture is never intercepted.
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }


}
