/*
 * FrameLayout whose height is measured from the width constraint it receives.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 正方形的FrameLayout
 */

public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both axes means an exactly 300px wide slot gives a 300px tall
        // layout, and children are measured against it too.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);  //H = Width
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
