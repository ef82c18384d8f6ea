package com.quavovo.hsing.views;

import android.app.Activity;
import android.view.View;

import com.quavovo.hsing.dialog.TipPopup;

/**
 * Shows a short tip in a TipPopup below an anchor view; it closes itself after two seconds.
 */
public class TipUtils {
    private static final long SHOW_MILLIS = 2000;

    private TipUtils() {
    }

    public static void show(Activity activity, View anchor, String tip) {
        TipPopup popup = new TipPopup(activity);
        popup.setContent(tip);
        popup.showAsDropDown(anchor);
        anchor.postDelayed(popup::dismiss, SHOW_MILLIS);
    }

    public static void showTip(Activity activity, View anchor, int tipRes) {
        show(activity, anchor, activity.getString(tipRes));
    }
}
