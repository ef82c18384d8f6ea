package com.quavovo.hsing.views;

import android.content.Context;

/**
 * Base of the app's dialogs. It is the CountdownDialog (a show and dismiss that survive a finishing
 * activity, an optional countdown) under the name its subclasses use.
 */
public class BaseDialog extends CountdownDialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Shows the dialog when show is true, otherwise dismisses it. */
    public void showDialog(boolean show) {
        if (show) {
            show();
        } else {
            dismiss();
        }
    }

    /** Drops the listeners, so a dialog released with its owner calls nothing back into it. */
    public void release() {
        setOnDismissListener(null);
        setOnCancelListener(null);
        setOnShowListener(null);
    }
}
