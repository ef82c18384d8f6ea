package com.quavovo.hsing.adapter;

import com.quavovo.hsing.dialog.DialogButtonListener;
import com.quavovo.hsing.views.DialogHandle;

/**
 * Cancel button of the works list's "put on top" dialog: closes the dialog.
 */
public class BeTopCancelListener implements DialogButtonListener {

    @Override
    public void onButtonClick(DialogHandle dialog, int which) {
        dialog.cancel();
    }
}
