package com.quavovo.hsing.dialog;

import android.content.Context;
import android.view.Gravity;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.ConfirmDialog;

/**
 * Tells whether the room is locked with a password or open to everyone.
 */
public class RoomLockDialog extends ConfirmDialog {

    public RoomLockDialog(Context context) {
        super(context);
        setContentGravity(Gravity.CENTER);
        setButton(ResourceHelper.getInstance().getString(R.string.i_know), null);
    }

    /** Shows the dialog for a locked or an open room. */
    @Override
    public void showDialog(boolean locked) {
        setTitle(ResourceHelper.getInstance().getString(R.string.kroom_lock));
        setMessage(ResourceHelper.getInstance().getString(locked ? R.string.has_locked : R.string.room_public_hint));
        show();
    }
}
