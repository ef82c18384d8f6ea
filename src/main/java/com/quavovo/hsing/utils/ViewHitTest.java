/*
 * Tests whether a screen point lies inside a view's on-screen box.
 */
package com.quavovo.hsing.utils;

import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ViewHitTest {
    /**
     * The single shared Companion, created through the marker constructor with null.
     */
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public final boolean isPointInView(View view, int x, int y) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = view.getMeasuredWidth() + left;
            int bottom = view.getMeasuredHeight() + top;
            // Bounds are inclusive on all sides and use the measured size. A view at (100, 200)
            // measuring 50 by 40 accepts x from 100 to 150 and y from 200 to 240.
            return top <= y && bottom >= y && x >= left && x <= right;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
