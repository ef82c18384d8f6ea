package com.quavovo.hsing.utils;

import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

/**
 * Lets the user drag child views around inside their parent (the floating link-mic windows).
 */
public class ViewLongDragHelper {

    /** What may be dragged and where it may go. */
    public abstract static class ViewDragCallback extends ViewDragHelper.Callback {
    }

    public static ViewDragHelper create(ViewGroup parent, float sensitivity, ViewDragCallback callback) {
        return ViewDragHelper.create(parent, sensitivity, callback);
    }
}
