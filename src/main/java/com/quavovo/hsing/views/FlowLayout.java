/*
 * Lays out children in rows, wrapping to a new row when the next child plus its horizontal margins
 * would overflow the width inside the padding. onMeasure measures the children and adds up row
 * heights to size the view when a dimension isn't EXACTLY. onLayout repeats the same wrapping with
 * the measured sizes, stores rows and row heights in fields, then places each row top-down. In
 * right-to-left languages each row is reversed and right-aligned. Children must carry
 * MarginLayoutParams, which the generateLayoutParams overrides supply.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quavovo.hsing.utils.UrlConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 动态换行布局
 */
public class FlowLayout extends ViewGroup {

    /**
     * Rebuilt from scratch on every onLayout pass; rows.get(i) pairs with rowHeights.get(i).
     */
    private List<List<View>> rows = new ArrayList<>();
    private List<Integer> rowHeights = new ArrayList<>();


   public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

   public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Adds measured width plus start and end margins for each view. For example, two 100 px
     * children with 8 px margins on each side give 232.
     */
    private int rowWidth(List<View> views) {
        int w = 0;
        for (View v : views) {
            MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
            w += v.getMeasuredWidth() + lp.getMarginStart() + lp.getMarginEnd();
        }
        return w;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        rows.clear();
        rowHeights.clear();
        int width = getWidth();
        int lineWidth = 0;
        int lineHeight = 0;

        List<View> lineViews = new ArrayList<>();
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // If even the first child is too wide, lineViews is still empty. An empty row of
            // height 0 is recorded, which adds no height, and the child starts the next row alone.
            if (childWidth + lineWidth + lp.getMarginStart() + lp.getMarginEnd() > width - getPaddingStart() - getPaddingEnd()) {
                rowHeights.add(lineHeight);
                rows.add(lineViews);
                lineWidth = 0;
                // Seeds the new row with this child's height. The max on the following lines then
                // keeps it.
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                lineViews = new ArrayList<>();
            }
            lineWidth += childWidth + lp.getMarginStart() + lp.getMarginEnd();
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin
                    + lp.bottomMargin);
            lineViews.add(child);
        }

        // Flushes the last row. With no visible children this is a single empty row of height 0.
        rowHeights.add(lineHeight);
        rows.add(lineViews);

        int left = getPaddingStart();
        int top = getPaddingTop();

        int lineNums = rows.size();
        for (int i = 0; i < lineNums; i++) {
            lineViews = rows.get(i);
            lineHeight = rowHeights.get(i);
            if (UrlConfig.isRtlLanguage()) {
                // Reverses the stored row list in place. left then right-aligns the row, e.g.
                // width 400, paddingEnd 10 and a 232 px row give left = 158.
                Collections.reverse(lineViews);
                left = width - getPaddingEnd() - rowWidth(lineViews);
            }

            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();
                int lc = left + lp.getMarginStart();
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                left += child.getMeasuredWidth() + lp.getMarginStart() + lp.getMarginEnd();
            }
            // Resets to the start padding for the next row; in RTL mode the next row's left is
            // recomputed anyway.
            left = getPaddingStart();
            top += lineHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        int height = 0;

        int lineWidth = 0;
        int lineHeight = 0;

        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                // When the last child is GONE, the flush at the bottom of the loop is never
                // reached, so the pending row's width and height are added here.
                if (i == cCount - 1) {
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                }
                continue;
            }

            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();
            // Clears the first child's end margin in RTL mode before its width is counted. The
            // change stays in its layout params, so onLayout sees the same margin.
            if(UrlConfig.isRtlLanguage() && i == 0) {
                lp.setMarginEnd(0);
            }
            int childWidth = child.getMeasuredWidth() + lp.getMarginStart() + lp.getMarginEnd();
            int childHeight = child.getMeasuredHeight() + lp.topMargin
                    + lp.bottomMargin;
            // Wraps on the same condition as onLayout, so the measured height matches the rows
            // actually laid out.
            if (lineWidth + childWidth > sizeWidth - getPaddingStart() - getPaddingEnd()) {
                width = Math.max(width, lineWidth);
                lineWidth = childWidth;
                height += lineHeight;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            if (i == cCount - 1) {
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }

        }

        // In EXACTLY mode uses the spec size as given; otherwise uses the widest row and the
        // summed row heights plus padding.
        setMeasuredDimension(
                (modeWidth == MeasureSpec.EXACTLY) ? sizeWidth : width + getPaddingStart() + getPaddingEnd(),
                (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : height + getPaddingTop() + getPaddingBottom());
    }

}
