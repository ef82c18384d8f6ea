/*
 * Base item decoration in which subclasses fill offsets in left-to-right terms, and the final
 * getItemOffsets swaps left and right when ApiConfig.isRtlLanguage() is true.
 */
package com.quavovo.hsing.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RtlAwareItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * For example, left=16 and right=0 become left=0 and right=16 in RTL; top and bottom are left
     * as they are.
     */
    private void mirrorRect(Rect rect) {
        if (ApiConfig.isRtlLanguage()) {
            int left = rect.left;
            rect.left = rect.right;
            rect.right = left;
        }
    }


    @Override
    public final void getItemOffsets(@NonNull Rect outRect, int itemPosition, @NonNull RecyclerView parent) {
        super.getItemOffsets(outRect, itemPosition, parent);
    }

    @Override
    public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        computeItemOffsets(outRect, view, parent, state);
        mirrorRect(outRect);
    }

    public abstract void computeItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state);
}
