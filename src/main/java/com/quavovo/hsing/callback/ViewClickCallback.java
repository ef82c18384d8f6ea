/*
 * Reports a click with the anchor view and its position.
 */
package com.quavovo.hsing.callback;

import android.view.View;

public interface ViewClickCallback {
    void onViewClick(View anchor, int position);
}
