package com.quavovo.hsing.dialog;

import com.quavovo.hsing.views.DialogHandle;

/**
 * Button listener of ConfirmDialog under the name onClick.
 */
public interface OnDialogClickListener extends DialogHandle.OnDialogClickListener {
    void onClick(DialogHandle dialog, int which);

    @Override
    default void onDialogClick(DialogHandle dialog, int which) {
        onClick(dialog, which);
    }
}
