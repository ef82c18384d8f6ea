/*
 * Centered one-button dialog whose message is the level formatted into the level_d string.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.view.Gravity;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.ConfirmDialog;

import java.util.Locale;

/**
 * Shows the room's level.
 */
public class RoomLevelDialog extends ConfirmDialog {

    public RoomLevelDialog(Context context) {
        super(context);
        setContentGravity(Gravity.CENTER);
        setButton(ResourceHelper.getInstance().getString(R.string.i_know), null);
    }

    public void setLevel(int level) {
        // Formatting with Locale.US writes the number in ASCII digits whatever the device locale
        // is.
        setMessage(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.level_d), level));
    }
}
