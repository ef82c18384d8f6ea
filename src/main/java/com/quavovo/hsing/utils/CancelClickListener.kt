/*
 * Shared, stateless selection listener that ignores the chosen index and simply cancels the dialog
 * it came from.
 */
package com.quavovo.hsing.utils

import com.quavovo.hsing.dialog.OnItemSelectListener
import com.quavovo.hsing.views.DialogHandle

internal object CancelClickListener : OnItemSelectListener {
    override fun onItemSelect(dialogHandle: DialogHandle, index: Int) {
        dialogHandle.cancel()
    }
}
