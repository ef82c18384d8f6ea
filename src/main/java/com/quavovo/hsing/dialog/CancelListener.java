package com.quavovo.hsing.dialog;

import com.quavovo.hsing.views.DialogHandle;

/**
 * Shared stateless listener that only cancels the dialog.
 */
final class CancelListener implements OnItemSelectListener {
    public static final CancelListener CANCEL_LISTENER = new CancelListener();
    @Override
    public final void onItemSelect(DialogHandle dialog, int which) {
        dialog.cancel();
    }
}
