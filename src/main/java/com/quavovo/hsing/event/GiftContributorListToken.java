/*
 * Gson type token for decoding the contributor list that comes with a room gift event.
 */
package com.quavovo.hsing.event;

import com.google.gson.reflect.TypeToken;
import com.quavovo.hsing.model.LRoomUserInfo;

import java.util.List;

public final class GiftContributorListToken extends TypeToken<List<? extends LRoomUserInfo>> {
    GiftContributorListToken() {
    }
}
