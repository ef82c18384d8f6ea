/*
 * Gson type token for decoding the room red packet list into LiveRoomRedPacket objects.
 */
package com.quavovo.hsing.event;

import com.google.gson.reflect.TypeToken;
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket;

import java.util.List;

public final class RedPacketListToken extends TypeToken<List<? extends LiveRoomRedPacket>> {
    RedPacketListToken() {
    }
}
