package com.quavovo.hsing.views;

import android.app.Activity;

import com.quavovo.hsing.dialog.UserListDialog;
import com.quavovo.hsing.model.KRoomUserInfo;

import java.util.List;

/**
 * The users on the room's seats; a tap opens a user's card.
 */
public class SeatUserListDialog extends UserListDialog {

    public SeatUserListDialog(Activity activity) {
        super(activity, null);
    }

    public void setUsers(List<KRoomUserInfo> users) {
        setUserList(users);
    }
}
