/*
 * Extends ListView to watch the list's on-screen top and the finger's vertical direction. On
 * ACTION_DOWN the list's screen Y is checked against listViewMaxTop, and on ACTION_MOVE a downward
 * drag while the first item is showing is also detected; both cases call onTopScrollState.
 * listViewMaxTop must be set through setListViewMaxTop first, or it stays 0.
 */
package com.quavovo.hsing.ui.songfriends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class FriendsSongListView extends ListView {
    /**
     * Screen Y, in pixels, at or above which the list counts as at its top; it defaults to 0 until
     * setListViewMaxTop is called.
     */
    private int listViewMaxTop;
    /**
     * Raw Y of the previous touch event, used to tell drag direction; it is reset to 0 when the
     * gesture ends.
     */
    private int lastTouchY;
    
    public FriendsSongListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked here, and the result of super is always returned, so
        // interception is never changed.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int[] location = new int[2];
                getLocationOnScreen(location);
                int top = location[1];
                if (top <= listViewMaxTop) {
                    onTopScrollState(true);
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int eventY = (int)ev.getRawY();
        switch(ev.getAction()){
            case MotionEvent.ACTION_MOVE:
                int[] location = new int[2];
                getLocationOnScreen(location);
                int top = location[1];
                // Pulling down while the list is at its top position and scrolled to the first item
                if (top <= listViewMaxTop && lastTouchY - eventY < 0 && getFirstVisiblePosition() == 0 ) {
                    onTopScrollState(false);
                }
                lastTouchY = eventY;
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouchY = eventY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastTouchY = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }
    
    private void onTopScrollState(boolean canDrag){
    }
    
    public void setListViewMaxTop(int top) {
        listViewMaxTop = top;
    }
}
