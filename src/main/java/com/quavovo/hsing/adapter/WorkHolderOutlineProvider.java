package com.quavovo.hsing.adapter;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.quavovo.hsing.utils.ScreenUtil;

/**
 * Clips a work card's player to a rectangle with 6dp rounded corners.
 */
public class WorkHolderOutlineProvider extends ViewOutlineProvider {

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ScreenUtil.dpToPx(6f));
    }
}
