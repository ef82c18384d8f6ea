package com.quavovo.hsing.dialog;

import com.quavovo.hsing.views.DialogHandle;

/**
 * Button listener of ConfirmDialog and its kin. Implementations override onButtonClick or
 * onClick; the dialog calls onDialogClick, which reaches either.
 */
public interface DialogButtonListener extends DialogHandle.OnDialogClickListener {
    @Override
    default void onDialogClick(DialogHandle dialog, int which) {
        onButtonClick(dialog, which);
    }

    default void onButtonClick(DialogHandle dialog, int which) {
        onClick(dialog, which);
    }

    default void onClick(DialogHandle dialog, int which) {
    }
}
