/*
 * Dialog button handler that cancels the dialog, then reports true to the optional callback as an
 * accepted confirmation.
 */
package com.quavovo.hsing.room.live.ui

import com.quavovo.hsing.dialog.DialogButtonListener
import com.quavovo.hsing.views.DialogHandle

internal class ConfirmClickListener(private val callback: ((Boolean) -> Unit)?) : DialogButtonListener {
    override fun onClick(dialog: DialogHandle, which: Int) {
        dialog.cancel()
        callback?.invoke(true)
    }
}
