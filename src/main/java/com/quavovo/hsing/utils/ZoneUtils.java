/*
 * Returns the signed-in user's zone, or a fixed default string when no user info is loaded.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.model.UserInfo;

public class ZoneUtils {
    public static String getZone() {
        UserInfo userInfo = UserInfoManager.getInstance().getSelfUserInfo();
        if (userInfo != null) {
            return userInfo.zone;
        } else {
            return "台北市";
        }
    }
}
