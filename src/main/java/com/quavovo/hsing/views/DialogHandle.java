package com.quavovo.hsing.views;

/**
 * What a dialog hands to its button and item listeners: the dialog itself, so the listener can
 * close it. ConfirmDialog and the other dialogs of the app implement it.
 */
public interface DialogHandle {

    void cancel();

    void dismiss();

    /**
     * A click on a dialog's button or item. which is the clicked view's id (e.g.
     * R.id.rc_dialog_bottom_ok) or the item's index. The other button listener types of the app
     * (dialog.OnItemSelectListener, dialog.DialogButtonListener, dialog.OnDialogClickListener)
     * extend it, so a dialog takes any of them.
     */
    interface OnDialogClickListener {
        void onDialogClick(DialogHandle dialog, int which);
    }

    interface OnItemSelectListener extends com.quavovo.hsing.dialog.OnItemSelectListener {
    }

    /** Called once a second with the seconds left, down to 0. */
    interface OnCountDownListener {
        void onCountDown(int seconds);
    }
}
