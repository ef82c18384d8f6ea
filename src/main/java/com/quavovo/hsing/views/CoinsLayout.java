/*
 * Lays its children out in a single row, each at the first child's measured size, with 10dp of
 * padding on each side and equal gaps cut from the width that is left. onMeasure measures every
 * child against the parent's specs, and then the default measurement sets this view's own size,
 * which onLayout reads.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quavovo.hsing.utils.ScreenUtil;

public class CoinsLayout extends ViewGroup {

    public CoinsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CoinsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        if (count == 0) {
            return;
        }
        int measuredWidth = getMeasuredWidth();
        View child = null;
        // Every child is placed at the first child's size, not its own measured size.
        int childWidth = getChildAt(0).getMeasuredWidth();
        int childHeight = getChildAt(0).getMeasuredHeight();
        int pad = ScreenUtil.dpToPxWithContext(getContext(), 10f);
        // The spare width is split into two gaps, which fills a row of three exactly: width 1000,
        // child 200, count 3 and pad 30 give (1000-600-60)/2 = 170. The children then sit at 30,
        // 400 and 770, and the last one ends at 970.
        int space = ((measuredWidth - childWidth * count) - pad * 2) / 2;
        int distance = pad;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            child.layout(distance, 0, distance + childWidth, childHeight);
            distance += childWidth + space;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
