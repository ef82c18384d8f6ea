package com.quavovo.hsing.room.kroom.helper;

import com.quavovo.hsing.room.kroom.bean.ActivityScore;

import j.h.b.z.a;

import java.util.List;

/**
 * Used only to obtain the generic list type for parsing activity animations. The constructor
 * argument is not kept.
 */
class ActivityScoreListToken extends a<List<ActivityScore>> {
    ActivityScoreListToken(PlayMessageHandler playMessageHandler) {
    }
}
