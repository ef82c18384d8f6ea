package com.quavovo.hsing.dialog;

import android.content.Context;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;

/**
 * Tells which mic mode the room switched to: single or multiple.
 */
public class ModeSwitchPopup extends TipPopup {

    public ModeSwitchPopup(Context context) {
        super(context);
        setTitle(ResourceHelper.getInstance().getString(R.string.mode_choose));
    }

    /** multiple true for the multiple mode, false for the single one. */
    public void setMode(boolean multiple) {
        setContent(ResourceHelper.getInstance().getString(multiple ? R.string.mode_multiple : R.string.mode_single));
    }
}
