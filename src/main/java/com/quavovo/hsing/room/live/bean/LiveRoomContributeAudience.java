/*
 * Describes one audience member's contribution entry: a parsed UserInfo plus coin total, time,
 * rank sequence, on-rank flag and rank mission value. The Companion parses either a single object
 * or an array of them, and the list parser calls the single parser once per element in array
 * order. Fields whose keys are missing keep their Java defaults of 0 or false.
 */
package com.quavovo.hsing.room.live.bean;

import com.quavovo.hsing.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LiveRoomContributeAudience implements Serializable {

    private long contrib_coins;

    private UserInfo mUserInfo;
    private long time;

    private boolean user_on_rank;
    private long user_rank_mission;

    public final long getContrib_coins() {
        return contrib_coins;
    }

    public final void setContrib_coins(long value) {
        contrib_coins = value;
    }


    public final void setTime(long value) {
        time = value;
    }

    public final void setUser_on_rank(boolean value) {
        user_on_rank = value;
    }

    public final boolean getUser_on_rank() {
        return user_on_rank;
    }

    public final void setUser_rank_mission(long value) {
        user_rank_mission = value;
    }

    public final long getUser_rank_mission() {
        return user_rank_mission;
    }

    private int user_rank_seq;

    public final UserInfo getMUserInfo() {
        return mUserInfo;
    }

    public final void setMUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public final void setUser_rank_seq(int i) {
        user_rank_seq = i;
    }

    public final int getUser_rank_seq() {
        return user_rank_seq;
    }

    public final long getTime() {
        return time;
    }

    public static final Companion Companion = new Companion(null);

    /**
     * Both parsers are instance methods, so callers reach them through the static Companion field.
     */
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * The user part is parsed from the same object as the rank fields, not from a nested one.
         * Each typed getter throws JSONException when a present value cannot be coerced, which
         * stops the whole parse.
         */
        public LiveRoomContributeAudience parseLiveRoomContributeAudienceJson(JSONObject json) throws JSONException {
            Intrinsics.checkNotNullParameter(json, "json");
            LiveRoomContributeAudience liveRoomContributeAudience = new LiveRoomContributeAudience();
            liveRoomContributeAudience.setMUserInfo(UserInfo.parseFromJson(json));
            if (json.has("user_rank_seq")) {
                liveRoomContributeAudience.setUser_rank_seq(json.getInt("user_rank_seq"));
            }
            if (json.has("time")) {
                // getLong is used for time, contrib_coins and user_rank_mission, so these keep
                // values beyond int range, while user_rank_seq is read with getInt.
                liveRoomContributeAudience.setTime(json.getLong("time"));
            }
            if (json.has("contrib_coins")) {
                liveRoomContributeAudience.setContrib_coins(json.getLong("contrib_coins"));
            }

            if (json.has("user_on_rank")) {
                liveRoomContributeAudience.setUser_on_rank(json.getBoolean("user_on_rank"));
            }

            if (json.has("user_rank_mission")) {
                liveRoomContributeAudience.setUser_rank_mission(json.getLong("user_rank_mission"));
            }
            return liveRoomContributeAudience;
        }


        public List<LiveRoomContributeAudience> parseLiveRoomContributeAudienceListJson(JSONArray jsonArray) throws JSONException {
            Intrinsics.checkNotNullParameter(jsonArray, "jsonArray");
            ArrayList arrayList = new ArrayList();
            int length = jsonArray.length();
            // An empty array yields an empty list; a non-object element throws, and no list is
            // returned.
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Intrinsics.checkNotNullExpressionValue(jsonObject, "jsonArray.getJSONObject(i)");
                arrayList.add(parseLiveRoomContributeAudienceJson(jsonObject));
            }
            return arrayList;
        }
    }
}
