/*
 * A horizontal scroll view whose width can be capped by a nullable maximum. With no cap it
 * measures normally. Otherwise the width it measures with is the smaller of the cap and the
 * parent's size, passed as an AT_MOST spec, while height is passed through unchanged.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public final class MaxWidthHorizontalScrollView extends HorizontalScrollView {
    private Integer mMaxWidth;

    public MaxWidthHorizontalScrollView(Context context,
                                        AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxWidthHorizontalScrollView(Context context,
                                        AttributeSet attrs,
                                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final Integer getMMaxWidth() {
        return this.mMaxWidth;
    }

    public final void setMMaxWidth(Integer intVal) {
        this.mMaxWidth = intVal;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Integer atMost = null;
        int widthSize;
        if (this.mMaxWidth == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // An UNSPECIFIED parent counts as unbounded, so the cap alone applies. With a cap of
            // 600: parent EXACTLY 1000 gives AT_MOST 600, parent AT_MOST 400 gives AT_MOST 400,
            // and UNSPECIFIED gives AT_MOST 600.
            widthSize = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
            Integer intVal = this.mMaxWidth;
            Integer currentSize = intVal!=null && intVal > widthSize ?  widthSize : this.mMaxWidth;
            if (currentSize != null) {
                // AT_MOST, so the view may end up narrower than the cap. The parent's own mode is
                // not kept.
                atMost = View.MeasureSpec.makeMeasureSpec(currentSize.intValue(), View.MeasureSpec.AT_MOST);
            }

            if (atMost != null) {
                super.onMeasure(atMost.intValue(), heightMeasureSpec);
            }
        }
    }

}
