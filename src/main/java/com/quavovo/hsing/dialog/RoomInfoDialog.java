/*
 * ConfirmDialog with a single acknowledge button that has no listener; title and message are left
 * for the caller to set.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.ConfirmDialog;

/**
 * Information about the room.
 */
public class RoomInfoDialog extends ConfirmDialog {

    public RoomInfoDialog(Context context) {
        super(context);
        setButton(ResourceHelper.getInstance().getString(R.string.i_know), null);
    }
}
