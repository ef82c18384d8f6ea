package com.quavovo.hsing.dialog;

import com.quavovo.hsing.views.DialogHandle;

/**
 * Its implementations override one of the five names below; a dialog calls onDialogClick, which
 * runs down the chain to the one that is overridden.
 */
public interface OnItemSelectListener extends DialogHandle.OnDialogClickListener {
    @Override
    default void onDialogClick(DialogHandle handle, int index) {
        onItemSelected(handle, index);
    }

    /**
     * index is the position of the chosen item; handle is the dialog it came from.
     */
    default void onItemSelected(DialogHandle handle, int index) {
        onItemSelect(handle, index);
    }

    default void onItemSelect(DialogHandle handle, int index) {
        onClick(handle, index);
    }

    default void onClick(DialogHandle handle, int index) {
        onSelected(handle, index);
    }

    default void onSelected(DialogHandle handle, int index) {
        onSelect(handle, index);
    }

    default void onSelect(DialogHandle handle, int index) {
    }
}
