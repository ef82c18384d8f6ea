package com.quavovo.hsing.views;

import android.app.Activity;

import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.views.popwindow.KRoomUserCardPopup;

/**
 * The K-room user card of a guest of the room.
 */
public class GuestCardDialog extends KRoomUserCardPopup {

    public GuestCardDialog(Activity activity) {
        super(activity);
        setLoadListener(() -> {
        });
    }

    /** Shows the user, then loads the full profile. */
    public void setData(KRoomUserInfo info, int type) {
        loadUserInfo(info);
    }
}
