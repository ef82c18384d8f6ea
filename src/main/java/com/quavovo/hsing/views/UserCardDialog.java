package com.quavovo.hsing.views;

import android.app.Activity;

import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.ShareItem;
import com.quavovo.hsing.views.popwindow.KRoomUserCardPopup;

/**
 * The K-room user card (KRoomUserCardPopup) as the room's dialog hub opens it.
 */
public class UserCardDialog extends KRoomUserCardPopup {

    public UserCardDialog(Activity activity, ShareItem.IShareCallback shareCallback) {
        super(activity);
        setLoadListener(() -> {
        });
    }

    /** Shows the user, then loads the full profile. */
    public void setData(KRoomUserInfo info, long value, int first, int second) {
        loadUserInfo(info);
    }
}
