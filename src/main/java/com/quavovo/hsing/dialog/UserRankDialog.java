/*
 * Reuses the user list for a ranking; showWithType swaps the count title for a rank title, then
 * shows the dialog.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;

import com.valtemex.hsing.R;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ResourceHelper;

import java.util.List;

/**
 * A ranking of the room's users: type 0 charm, 1 contribution, other values fans.
 */
public class UserRankDialog extends UserListDialog {

    public UserRankDialog(Context context, List<KRoomUserInfo> list) {
        super(context, list);
    }

    public void showWithType(int type) {
        // Type 0 picks charm, 1 contribution, and any other value, such as 2 or -1, fans.
        int title = type == 0 ? R.string.kroom_charm_rank : type == 1 ? R.string.kroom_cont_rank : R.string.kroom_fans_rank;
        // Called after the constructor's setUserList, so this replaces the online-count title.
        setTitleText(ResourceHelper.getInstance().getString(title));
        show();
    }
}
