/*
 * Stateless shared listener that cancels the dialog and ignores which; LiveRoomEntry uses it as
 * the cancel button of the enter-by-banner dialog, ending that entry attempt.
 */
package com.quavovo.hsing.room.live.control;

import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.views.DialogHandle;

final class CancelClickListener implements OnItemSelectListener {

    public static final CancelClickListener INSTANCE = new CancelClickListener();

    CancelClickListener() {
    }

    @Override // com.quavovo.hsing.dialog.OnItemSelectListener
    public final void onClick(DialogHandle dialogHandle, int which) {
        dialogHandle.cancel();
    }
}
