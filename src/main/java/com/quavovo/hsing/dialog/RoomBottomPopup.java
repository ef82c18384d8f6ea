package com.quavovo.hsing.dialog;

import android.content.Context;

/**
 * The room's menu opened from the bottom of the screen: the ActionPopup's actions.
 */
public class RoomBottomPopup extends ActionPopup {

    public RoomBottomPopup(Context context) {
        super(context);
    }
}
