package com.quavovo.hsing.dialog;

import android.app.Activity;

import com.quavovo.hsing.views.ConfirmDialog;

/**
 * Builds the app's common dialogs.
 */
public class DialogFactory {

    private DialogFactory() {
    }

    /** A one-button tip (TipDialog), returned unshown. */
    public static ConfirmDialog createTipDialog(Activity activity, String content) {
        return TipDialog.showTip(activity, content);
    }
}
