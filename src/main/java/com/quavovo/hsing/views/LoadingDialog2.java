/*
 * Two static fields hold the one LoadingDialog and the context it was made with. show creates a
 * dialog or reuses it, sets its label and cancelability, and shows it if it is not already
 * showing. dismiss closes the dialog and clears both fields. The dialog's own dismiss listener
 * clears them too when it is closed by other means, such as a cancel. The other static methods
 * only pass their arguments on to show or dismiss.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.content.DialogInterface;

import com.quavovo.hsing.utils.ResourceHelper;

/**
 * One app-wide loading dialog (a LoadingDialog with an optional label), shown and dismissed
 * through static calls. Showing again from the same context reuses the dialog and changes its
 * label; another context replaces it.
 */
public class LoadingDialog2 {
    /**
     * Set together with dialogContext and cleared together with it.
     */
    private static LoadingDialog dialog;
    private static Context dialogContext;

    private LoadingDialog2() {
    }

    public static void show(Context context, CharSequence text, boolean cancelable) {
        if (context == null) {
            return;
        }
        // The context is compared by identity. A new context dismisses the old dialog before a new
        // one is built.
        if (dialog == null || dialogContext != context) {
            dismiss();
            final LoadingDialog created = new LoadingDialog(context);
            created.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // Only the current dialog clears the fields. A dialog replaced earlier can be
                    // dismissed late without wiping out its successor.
                    if (dialog == created) {
                        dialog = null;
                        dialogContext = null;
                    }
                }
            });
            dialog = created;
            dialogContext = context;
        }
        // A null text passes a null message through to the dialog.
        dialog.setMessage(text == null ? null : text.toString());
        dialog.setCancelable(cancelable);
        // A dialog that is already showing just gets its new label and cancelability.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void show(Context context) {
        show(context, null, true);
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, true);
    }

    public static void show(Context context, int textRes) {
        show(context, ResourceHelper.getInstance().getString(textRes), true);
    }

    public static void show(Context context, int textRes, boolean cancelable) {
        show(context, ResourceHelper.getInstance().getString(textRes), cancelable);
    }

    public static void showLoading(Context context) {
        show(context);
    }

    public static void showLoading(Context context, int textRes) {
        show(context, textRes);
    }

    public static void showLoading(Context context, int textRes, boolean cancelable) {
        show(context, textRes, cancelable);
    }

    public static LoadingDialog showLoading(Context context, CharSequence text, boolean cancelable) {
        show(context, text, cancelable);
        // Returns null when the context was null and no dialog existed.
        return dialog;
    }

    public static void showLoadingText(Context context, CharSequence text, boolean cancelable) {
        show(context, text, cancelable);
    }

    public static void showLoadingRes(Context context, int textRes, boolean cancelable) {
        show(context, textRes, cancelable);
    }

    public static void showWithMessage(Context context, CharSequence text, boolean cancelable) {
        show(context, text, cancelable);
    }

    public static void showText(Context context, CharSequence text, boolean cancelable) {
        show(context, text, cancelable);
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Cleared here as well as in the dismiss listener, so the fields are also empty when no
        // dialog existed.
        dialog = null;
        dialogContext = null;
    }

    public static void dismissLoading() {
        dismiss();
    }

    public static void hideLoading() {
        dismiss();
    }

    public static void hide() {
        dismiss();
    }

    public static void dismissAll() {
        dismiss();
    }
}
