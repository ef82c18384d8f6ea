/*
 * Lets a vertical list inside an outer ScrollView take over dragging once the list has reached a
 * given screen position, and hands dragging back when the user pulls down at the top of the list.
 * Both touch hooks compare the list's top on screen with listViewMaxTop and switch the
 * ScrollView's interception with requestDisallowInterceptTouchEvent. setScrollView has to be
 * called before any touch arrives.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollRecyclerView extends RecyclerView {
    /**
     * Screen y in pixels at or above which the list counts as pinned.
     */
    private int listViewMaxTop;
    /**
     * Raw y of the previous touch event; 0 means no drag is in progress.
     */
    private int lastY;
    private ScrollView scrollView;

    public ScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void requestScrollViewIntercept(boolean disallowIntercept) {
        scrollView.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    private int getFirstVisiblePosition() {
        LayoutManager layoutManager = this.getLayoutManager();
        int firstPos = 0;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // If the first item is partly cut off, a later position is reported here, so dragging
            // is handed back only when item 0 is fully shown. Other layout managers always give 0.
            firstPos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        }
        return firstPos;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            int[] result = new int[2];
            getLocationOnScreen(result);
            // When the list is pinned, the ScrollView is told not to intercept, so the list
            // receives the rest of the gesture.
            if (result[1] <= listViewMaxTop) {
                requestScrollViewIntercept(true);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int[] result = new int[2];
                getLocationOnScreen(result);
                // A lastY of 0 skips the first move after an UP or CANCEL reset.
                if (result[1] <= listViewMaxTop && lastY != 0) {
                    int dy = lastY - y;
                    // A negative dy means the finger moved down; with the first item fully
                    // visible, the ScrollView may intercept again and scroll the page back.
                    if (dy < 0 && 0 == getFirstVisiblePosition()) {
                        requestScrollViewIntercept(false);
                    }
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                lastY = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                lastY = 0;
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setListViewMaxTop(int listViewMaxTop) {
        this.listViewMaxTop = listViewMaxTop;
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }
}
