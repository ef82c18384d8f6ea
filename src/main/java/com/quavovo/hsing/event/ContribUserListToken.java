/*
 * Gson type token for decoding paged contributor users into LRoomUserInfo objects.
 */
package com.quavovo.hsing.event;

import com.google.gson.reflect.TypeToken;
import com.quavovo.hsing.model.LRoomUserInfo;

import java.util.List;

public final class ContribUserListToken extends TypeToken<List<? extends LRoomUserInfo>> {
    ContribUserListToken() {
    }
}
