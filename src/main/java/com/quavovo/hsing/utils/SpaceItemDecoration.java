/*
 * Gives grid items spacing by position. Interior edges get half the spacing on each side, so
 * neighbours add up to the full gap. The first row's top and the last row's bottom use their own
 * values. Positions are read row-major over spanCount columns, so spanCount must be positive.
 */
package com.quavovo.hsing.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RtlAwareItemDecoration {

    private int firstRowTop;
    private int lastRowBottom;
    private int verticalSpacing;
    private int horizontalSpacing;
    private int spanCount;

    /**
     * These stay 0 and replace the outer side spacing only when spanCount is below 3.
     */
    private int firstColumnLeft = 0;
    private int lastColumnRight = 0;

    public SpaceItemDecoration(int firstRowTop, int lastRowBottom, int verticalSpacing, int horizontalSpacing, int spanCount) {
        this.firstRowTop = firstRowTop;
        this.lastRowBottom = lastRowBottom;
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
        this.spanCount = spanCount;
    }

    private boolean isFirstColumn(int pos) {
        return (pos % spanCount == 0);
    }

    private boolean isFirstRow(int pos) {
        return (pos < spanCount);
    }

    private boolean isLastColumn(int pos) {
        return (pos % spanCount == spanCount - 1);
    }

    /**
     * Compares row indexes: with spanCount 3 and 7 items, position 6 is in row 2 and (7-1)/3 is 2,
     * so it is last.
     */
    private boolean isLastRow(int pos, int totalCount) {
        return (pos / spanCount == ((totalCount - 1) / spanCount));
    }

    @Override
    public void computeItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        int totalCount = parent.getAdapter().getItemCount();
        outRect.top = verticalSpacing / 2;
        outRect.bottom = verticalSpacing / 2;

        if (isFirstRow(position)) {
            outRect.top = firstRowTop;
        }

        if (isLastRow(position, totalCount)) {
            outRect.bottom = lastRowBottom;
        }

        outRect.left = horizontalSpacing / 2;
        outRect.right = horizontalSpacing / 2;

        // With three or more columns, outer columns keep half spacing like the rest. With one
        // column, every item is both first and last column.
        if (isFirstColumn(position) && spanCount < 3) {
            outRect.left = firstColumnLeft;
        }

        if (isLastColumn(position) && spanCount < 3) {
            outRect.right = lastColumnRight;
        }
    }
}
