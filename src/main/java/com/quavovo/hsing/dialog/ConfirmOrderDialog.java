/*
 * Confirmation dialog whose message and cancel button are set once at construction. The confirm
 * button and its listener are attached only when it is shown.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.view.Gravity;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;

/**
 * Asks to confirm ordering a song; confirming calls the listener.
 */
public class ConfirmOrderDialog extends ConfirmDialog {

    public ConfirmOrderDialog(Context context) {
        super(context);
        setContentGravity(Gravity.CENTER);
        // Setting the message through refresh means construction and later language changes use
        // the same path.
        refresh();
        setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), null);
    }

    /** Shows the text again in the current language. */
    public void refresh() {
        setMessage(ResourceHelper.getInstance().getString(R.string.order_song));
    }

    public void showWithListener(DialogHandle.OnDialogClickListener listener) {
        // Each call sets the positive button anew, so every show replaces the previous listener.
        setPositiveButton(ResourceHelper.getInstance().getString(R.string.confirm), listener);
        show();
    }
}
