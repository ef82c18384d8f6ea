/*
 * Gson type token for decoding anchor gift packet JSON arrays into LiveRoomRedPacket lists.
 */
package com.quavovo.hsing.event;

import com.google.gson.reflect.TypeToken;
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket;

import java.util.List;

public final class AnchorGiftPacketListToken extends TypeToken<List<? extends LiveRoomRedPacket>> {
    AnchorGiftPacketListToken() {
    }
}
