/*
 * Provides dialog helpers. themedContext wraps the activity in the Holo light dialog theme on
 * Samsung devices running API 21 or 22, and returns the activity unchanged everywhere else.
 * createMessageDialog builds a ConfirmDialog from two string resources. The private checks compare
 * Build.MANUFACTURER without regard to case and test SDK_INT against an inclusive range.
 */
package com.quavovo.hsing.utils.http;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;

import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.ConfirmDialog;

public class DialogUtils {
    /**
     * The wrapper only changes the theme; the activity remains its base context, so callers can
     * treat either return value as the activity's context.
     */
    public static Context themedContext(Activity activity) {
        if (isSamsungLollipop()) {
            return new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog);
        } else {
            return activity;
        }
    }

    /**
     * title and message are string resource ids, not text; both are resolved through the shared
     * ResourceHelper instance, and the body is centred.
     */
    public static ConfirmDialog createMessageDialog(Activity activity, int title, int message) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle(ResourceHelper.getInstance().getString(title));
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setContentText(ResourceHelper.getInstance().getString(message));
        return dialog;
    }

    private static boolean isSamsungLollipop() {
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung")
            && isSdkInRange(android.os.Build.VERSION_CODES.LOLLIPOP,
            android.os.Build.VERSION_CODES.LOLLIPOP_MR1)) {
            return true;
        }
        return false;
    }

    /**
     * Both bounds are inclusive: with min 21 (LOLLIPOP) and max 22 (LOLLIPOP_MR1), SDK_INT 21 and
     * 22 return true and 23 returns false.
     */
    private static boolean isSdkInRange(int min, int max) {
        if (android.os.Build.VERSION.SDK_INT >= min && android.os.Build.VERSION.SDK_INT <= max) {
            return true;
        } else {
            return false;
        }
    }
}
