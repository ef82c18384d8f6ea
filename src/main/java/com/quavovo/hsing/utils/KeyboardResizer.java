/*
 * Resizes an activity's root content view when the soft keyboard opens or closes. Creating an
 * instance registers a global-layout listener. The first layout records the view's original
 * height. Each later layout compares the bottom of the window's visible frame with the root view's
 * height: a gap larger than one fifth of the root height counts as a shown keyboard, and the
 * content view is shrunk to the visible bottom (plus one fifth of the root height when keepBottom
 * is set); otherwise the original height is restored.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardResizer {

    /**
     * initialContentHeight is the height restored when the keyboard hides; lastVisibleHeight
     * starts at 0 and skips work when the visible bottom has not changed.
     */
    private int initialContentHeight, lastVisibleHeight;
    private boolean firstLayout = true;

    private View contentView;
    private FrameLayout.LayoutParams contentLayoutParams;

    private KeyboardResizer(final Activity activity, final boolean keepBottom) {
        // Expects android.R.id.content to be a FrameLayout with at least one child; the later cast
        // of its layout params relies on that.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0); // the root child
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    initialContentHeight = contentView.getHeight();
                    firstLayout = false;
                }
                adjustLayoutHeight(keepBottom);
            }
        });
        // Held and changed in place by adjustLayoutHeight, so requestLayout picks up the new
        // height.
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    /**
     * Enable the resizer.
     * @param activity The activity to apply to.
     */
    public static void enableResize(Activity activity) {
        enableResizeMode(activity, false);
    }

    /**
     * Enable the resizer.
     * @param activity The activity to apply to.
     */
    public static void enableResizeMode(Activity activity, boolean keepBottom) {
        // Below KitKat no listener is installed and the layout is left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            new KeyboardResizer(activity, keepBottom);
        }
    }

    /** Find the evaluate the visible area height.
     * @return Returns the bottom of the visible display frame.
     */
    private int computeVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // This is the bottom edge of the visible frame, not its height; for a window starting at
        // the top the two are equal.
        return r.bottom;
    }

    /**
     * Adjust the root layout height.
     * */
    private void adjustLayoutHeight(boolean keepBottom) {
        int newVisibleHeight = computeVisibleHeight();
        if (newVisibleHeight != lastVisibleHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int heightDiff = rootViewHeight - newVisibleHeight;
            // Example: root 2000 and visible bottom 1200 give a difference of 800 > 400, so the
            // keyboard counts as shown and the height becomes 1200, or 1600 with keepBottom; a
            // bottom of 1900 gives 100, so the original height is restored.
            if (heightDiff > (rootViewHeight / 5)) {
                // Keyboard is showed
                if (keepBottom) {
                    contentLayoutParams.height = (rootViewHeight / 5) + newVisibleHeight;
                } else {
                    contentLayoutParams.height = newVisibleHeight;
                }
            } else {
                // Keyboard is hidden
                contentLayoutParams.height = initialContentHeight;
            }
            // Needed because only the layout params object was changed.
            contentView.requestLayout();
            // Stored only after applying, so the next layout with the same bottom does nothing.
            lastVisibleHeight = newVisibleHeight;
        }
    }
}
