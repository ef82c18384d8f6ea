/*
 * Gson type token for decoding the contribution top list into LRoomUserInfo objects.
 */
package com.quavovo.hsing.event;

import com.google.gson.reflect.TypeToken;
import com.quavovo.hsing.model.LRoomUserInfo;

import java.util.List;

public final class ContribTopListToken extends TypeToken<List<? extends LRoomUserInfo>> {
    ContribTopListToken() {
    }
}
