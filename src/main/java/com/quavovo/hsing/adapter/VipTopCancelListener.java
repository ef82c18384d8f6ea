package com.quavovo.hsing.adapter;

import com.quavovo.hsing.dialog.DialogButtonListener;
import com.quavovo.hsing.views.DialogHandle;

/**
 * Cancel button of the works list's dialog that offers VIP for putting a work on top: closes the dialog.
 */
public class VipTopCancelListener implements DialogButtonListener {

    @Override
    public void onButtonClick(DialogHandle dialog, int which) {
        dialog.cancel();
    }
}
