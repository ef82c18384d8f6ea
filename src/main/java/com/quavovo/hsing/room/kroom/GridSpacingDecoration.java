/*
 * Sets the offsets around each cell of a grid RecyclerView, using the adapter position and item
 * count. Cells in the first row get firstRowTopOffset on top and all other cells get topOffset.
 * Cells in the last row also get rowBottomOffset below. The horizontal spacing is split across
 * each cell's left and right insets so that every column loses the same total width.
 */
package com.quavovo.hsing.room.kroom;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.utils.RtlAwareItemDecoration;

public class GridSpacingDecoration extends RtlAwareItemDecoration {
    private int firstRowTopOffset;
    private int rowBottomOffset;
    private int topOffset;
    private int spacing;
    private int spanCount;

    public GridSpacingDecoration(int firstRowTopOffset, int rowBottomOffset, int topOffset, int spacing, int spanCount) {
        this.firstRowTopOffset = firstRowTopOffset;
        this.rowBottomOffset = rowBottomOffset;
        this.topOffset = topOffset;
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    private boolean isFirstRow(int position) {
        return position < spanCount;
    }

    /**
     * The last row can be partial: with itemCount 7 and spanCount 3, 7 % 3 = 1, so only position 6
     * counts. With itemCount 6, positions 3, 4 and 5 count.
     */
    private boolean isLastRow(int position, int itemCount) {
        if (itemCount % spanCount == 0) {
            return itemCount - position <= spanCount;
        } else {
            return itemCount - position <= itemCount % spanCount;
        }
    }

    @Override
    public void computeItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = topOffset;
        // Reset first, so a bottom value left in outRect never carries over to cells that are not
        // in the last row.
        outRect.bottom = 0;
        int pos = parent.getChildLayoutPosition(view);
        int itemCount = parent.getAdapter().getItemCount();
        if (isFirstRow(pos)) {
            outRect.top = firstRowTopOffset;
        }
        if (isLastRow(pos, itemCount)) {
            outRect.bottom = rowBottomOffset;
        }
        // Split the spacing so that every column ends up with the same width.
        float spacingOffset = ((spanCount - 1) * spacing) * 1.0f / spanCount;

        // Example with spacing 30 and spanCount 3: spacingOffset = 20, step = 10. The columns get
        // left/right of 0/20, 10/10 and 20/0, so each column loses 20 and each gap between columns
        // is 30.
        outRect.left = (int) ((pos % spanCount) * (spacing - spacingOffset));
        outRect.right = (int) (spacingOffset - (pos % spanCount) * (spacing - spacingOffset));
    }
}
