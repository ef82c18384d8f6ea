package com.quavovo.hsing.dialog;

import com.quavovo.hsing.views.DialogHandle;

public interface OnItemSelectListener {
    /**
     * index is the position of the chosen item; handle is the dialog it came from.
     */
    void onItemSelected(DialogHandle handle, int index);
}
