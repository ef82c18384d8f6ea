package com.quavovo.hsing.room.kroom.helper;

import com.quavovo.hsing.room.kroom.bean.KRoomPlayInfo;

import j.h.b.z.a;

import java.util.List;

/**
 * Used only to obtain the generic list type for parsing the room activity list. The constructor
 * argument is not kept.
 */
class PlayInfoListToken extends a<List<KRoomPlayInfo>> {
    PlayInfoListToken(PlayMessageHandler playMessageHandler) {
    }
}
