/*
 * Subclasses Gson's TypeToken so fetchActivityScores can turn a JSON array into a List of
 * ActivityScore.
 */
package com.quavovo.hsing.room.kroom.helper;

import com.quavovo.hsing.room.kroom.bean.ActivityScore;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class ActivityScoreListToken extends TypeToken<List<ActivityScore>> {
    ActivityScoreListToken(PlayMessageHandler playMessageHandler) {
    }
}
