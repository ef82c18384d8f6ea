/*
 * Shows or hides the soft keyboard for a view through the system InputMethodManager; the delayed
 * variants post the focus request and show to the main handler after a pause.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;

public class KeyboardUtils {
    /**
     * Returns false for a null view; otherwise returns what the input method manager reports for
     * the hide request.
     */
    public static boolean hideKeyboard(View view) {
        if (view == null) {
            return false;
        }

        InputMethodManager imm = (InputMethodManager) HSingApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(final View view) {
        if (view == null) {
            return;
        }

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        InputMethodManager inputManager = (InputMethodManager) HSingApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag value 1 is InputMethodManager.SHOW_IMPLICIT.
        inputManager.showSoftInput(view, 1);
    }

    public static void showKeyboardDelayed(final View view) {
        // Uses a default delay of 350 ms.
        showKeyboardDelayed(view, 350);
    }

    public static void showKeyboardDelayed(final View view, int delay) {
        // The view must be non-null, since the posted action uses it with no check.
        ThreadPoolManager.getInstance().getMainHandler().postDelayed(() -> {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            showKeyboard(view);
        }, delay);
    }
}
