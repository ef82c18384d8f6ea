package com.quavovo.hsing.views;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Puts the room screen back to its plain state after a host leaves the mic or ends the live
 * show: the soft keyboard is closed and focus leaves the input.
 */
public class KRoomViewHelper {

    private KRoomViewHelper() {
    }

    public static void reset(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
            focus.clearFocus();
        }
    }
}
