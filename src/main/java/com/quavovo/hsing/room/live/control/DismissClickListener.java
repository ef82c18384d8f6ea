/*
 * Stateless shared listener that cancels the dialog and ignores which; LiveRoomEntry uses it as
 * the cancel button of the switch-room dialog, so the joined room is kept.
 */
package com.quavovo.hsing.room.live.control;

import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.views.DialogHandle;

final class DismissClickListener implements OnItemSelectListener {

    public static final DismissClickListener INSTANCE = new DismissClickListener();

    DismissClickListener() {
    }

    @Override // com.quavovo.hsing.dialog.OnItemSelectListener
    public final void onClick(DialogHandle dialogHandle, int which) {
        dialogHandle.cancel();
    }
}
