/*
 * Extends the RTL-aware pager so swiping can be turned off, and logs an IllegalArgumentException
 * from the superclass touch handling and treats that event as unhandled instead of letting it
 * propagate.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quavovo.hsing.utils.RTLSupportViewPager;

public class ViewPagerFixed extends RTLSupportViewPager {
    private boolean scrollEnabled = true;

    public ViewPagerFixed(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        try {
            // With scrolling disabled the superclass is not called at all, so the pager neither
            // intercepts nor tracks the gesture.
            if (!this.scrollEnabled || !super.onInterceptTouchEvent(motionEvent)) {
                return false;
            }
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            if (!this.scrollEnabled || !super.onTouchEvent(motionEvent)) {
                return false;
            }
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setScrollEnable(boolean enable) {
        // Read on each touch event, so a change takes effect from the next event.
        this.scrollEnabled = enable;
    }
}
