package com.quavovo.hsing.callback;

import android.view.View;

/**
 * Click on a view of a room popup (more panel, mic menu); the view's id tells which item.
 */
public interface OnViewClickListener {
    void onViewClick(View view);
}
