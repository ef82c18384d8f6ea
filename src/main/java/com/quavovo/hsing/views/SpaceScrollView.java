/*
 * Scroll view that stops intercepting touch moves once it has scrolled to a header threshold, so
 * an inner scrolling list can take them. The threshold comes from a dimension resource. An
 * OnScrollListTopListener reports whether that inner list is at its own top.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.valtemex.hsing.R;

public class SpaceScrollView extends ScrollView {

    private int lastTouchY;
    private int topThreshold;
    private OnScrollListTopListener topListener;

    public SpaceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        topThreshold = context.getResources().getDimensionPixelSize(R.dimen.user_space_top_height);
    }

    private boolean isNearTop() {
        int scrollY = getScrollY();
        // Allows 5 pixels of tolerance: with a threshold of 300, scrollY 295 already counts as
        // near the top.
        return scrollY >= topThreshold - 5;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Raw screen Y keeps the reference point fixed while this view scrolls. It is set
                // only on DOWN, so dy is the distance since the finger went down.
                lastTouchY = (int) ev.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int touchY = (int) ev.getRawY();
                int dy = touchY - lastTouchY;
                if (isNearTop()) {
                    if(dy < 0){ //向上滑动
                        return false;
                    }else{ //向下滑动
                        // When the finger moves down, this view intercepts only if the inner list
                        // reports it is at its top; topListener must be set before such a gesture.
                        if(!topListener.isAtTop()){
                            return false;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnScrollListTopListener(OnScrollListTopListener listener){
        topListener = listener;
    }

    public interface OnScrollListTopListener{
        boolean isAtTop();
    }
}
