package com.quavovo.hsing.views;

import android.app.Activity;

import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.ShareItem;

/**
 * The radio room user card (RoomUserCardPopup) as the room's dialog hub opens it.
 */
public class RadioUserCardDialog extends RoomUserCardPopup {

    public RadioUserCardDialog(Activity activity, ShareItem.IShareCallback shareCallback) {
        super(activity);
        setLoadListener(() -> {
        });
    }

    /** Shows the user, then loads the full profile. */
    public void setData(KRoomUserInfo info, int first, int second, int third) {
        loadUserInfo(info);
    }
}
