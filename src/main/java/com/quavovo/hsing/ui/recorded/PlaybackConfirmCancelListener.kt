package com.quavovo.hsing.ui.recorded

import com.quavovo.hsing.dialog.OnItemSelectListener
import com.quavovo.hsing.views.DialogHandle

/** Cancels the dialog when its button is clicked. */
internal object PlaybackConfirmCancelListener : OnItemSelectListener {
    /**
     * The clicked index is ignored, so any button press cancels the dialog.
     */
    override fun onItemSelected(dialog: DialogHandle, index: Int) {
        dialog.cancel()
    }
}
