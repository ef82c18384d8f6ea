/*
 * Reports a selected room user together with its list position.
 */
package com.quavovo.hsing.callback;

import com.quavovo.hsing.model.KRoomUserInfo;

public interface UserInfoCallback {
    void onUserSelected(int position, KRoomUserInfo userInfo);
}
