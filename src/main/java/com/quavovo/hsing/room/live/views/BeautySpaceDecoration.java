/*
 * Adds a horizontal gap before each RecyclerView item: 11 dp before adapter position 0 and 3 dp
 * before every other item. The gap goes on the right edge when the app language is right-to-left
 * and on the left edge otherwise.
 */
package com.quavovo.hsing.room.live.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.ScreenUtil;

public final class BeautySpaceDecoration extends RecyclerView.ItemDecoration {

    /**
     * Package-private, so only classes in this package can create it.
     */
    BeautySpaceDecoration() {
    }

    // Leading gap: wider before the first item, on the side the layout direction starts from
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (ApiConfig.isRtlLanguage()) {
            // getChildAdapterPosition returns NO_POSITION (-1) for a view with no adapter
            // position, so such a view gets the 3 dp gap.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.right = ScreenUtil.dpToPx(11.0F);
            } else {
                outRect.right = ScreenUtil.dpToPx(3.0F);
            }
        } else {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = ScreenUtil.dpToPx(11.0F);
            } else {
                outRect.left = ScreenUtil.dpToPx(3.0F);
            }
        }
    }
}
