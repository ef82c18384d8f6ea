/*
 * Adds a gap to the right of each grid cell except those in the last column. The gap width is
 * picked from the column count given at construction.
 */
package com.quavovo.hsing.adapter.mall;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.utils.RtlAwareItemDecoration;
import com.quavovo.hsing.utils.ScreenUtil;

public class GridSpacingDecoration extends RtlAwareItemDecoration {

    private int spanCount = 1;

    public GridSpacingDecoration(int spanCount) {
        super();
        this.spanCount = spanCount;
    }

    @Override
    public void computeItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int four_spacing_prop = ScreenUtil.dpToPx(7.2f);
        int six_spacing_prop = ScreenUtil.dpToPx(7.68f);
        int eight_spacing_prop = ScreenUtil.dpToPx(0f);
        int spacing = eight_spacing_prop;
        // Three columns get the 7.2dp gap and two get 7.68dp. Any other count keeps the 0dp
        // default.
        switch (spanCount) {
            case 3:
                spacing = four_spacing_prop;
                break;
            case 2:
                spacing = six_spacing_prop;
                break;
        }
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        // The column is the layout position modulo spanCount, so spanCount must be at least 1.
        // With 3 columns, position 5 gives index 2 (last column, no gap) and position 4 gives
        // index 1 (gap on the right).
        int spanIndex = lp.getViewLayoutPosition() % spanCount;

        if (spanCount > 1) {

            if (spanIndex == spanCount - 1) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, spacing, 0);
            }

        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

}
