package com.quavovo.hsing.views;

import android.content.Context;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;

/**
 * The room's help: a tip that leads to the help center.
 */
public class RoomHelpDialog extends ConfirmDialog {

    public RoomHelpDialog(Context context) {
        super(context);
        setTitle(ResourceHelper.getInstance().getString(R.string.help_center));
        setButton(ResourceHelper.getInstance().getString(R.string.i_know), null);
    }
}
