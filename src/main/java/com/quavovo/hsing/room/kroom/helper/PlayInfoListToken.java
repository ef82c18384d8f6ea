/*
 * Subclasses Gson's TypeToken so fetchActivityList can turn a JSON array into a List of
 * KRoomPlayInfo.
 */
package com.quavovo.hsing.room.kroom.helper;

import com.quavovo.hsing.room.kroom.bean.KRoomPlayInfo;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class PlayInfoListToken extends TypeToken<List<KRoomPlayInfo>> {
    PlayInfoListToken(PlayMessageHandler playMessageHandler) {
    }
}
