/*
 * Gson type token for decoding the call list JSON array into LRoomUserInfo objects.
 */
package com.quavovo.hsing.event;

import com.google.gson.reflect.TypeToken;
import com.quavovo.hsing.model.LRoomUserInfo;

import java.util.List;

public final class CallUserListToken extends TypeToken<List<? extends LRoomUserInfo>> {
    CallUserListToken() {
    }
}
