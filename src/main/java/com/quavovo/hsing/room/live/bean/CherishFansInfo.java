/*
 * Holds one fan record (ids, counters, a level, an expiry kept as text, a group name and an
 * embedded UserInfo) and builds it from a JSON reply string. Companion.parseContent creates a
 * blank instance and returns it untouched when the string is null or ResponseParser.isSuccess
 * rejects the reply. Otherwise it reads the object from ResponseParser.getResponseData and copies
 * each key it finds through the matching setter. Keys absent from the payload keep the field
 * defaults, so a caller can't tell a missing value from a zero or empty one.
 */
package com.quavovo.hsing.room.live.bean;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ResponseParser;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class CherishFansInfo implements Serializable {
    /**
     * Single shared instance through which callers reach parseContent; the null argument only
     * selects the constructor that takes a DefaultConstructorMarker.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * The int fields start at 0 and stay 0 whenever parseContent finds no matching key.
     */
    private int accompany;
    private int gid;
    private int guard_type;
    private int in_group;
    private int is_auto;
    private int level;
    private int month_cont;
    private int next_threshold;
    private int uid;
    private int winner_rank;
    /**
     * The String fields start empty rather than null, and their setters throw on null, so the
     * getters never return null.
     */
    private String expire_time = "";
    private String acc_accompany = "";
    /**
     * Starts as an empty UserInfo, so getFans_detail returns an object even when the reply has no
     * fans_detail key.
     */
    private UserInfo fans_detail = new UserInfo();
    private String group_name = "";

    public CherishFansInfo() {
    }

    public final String getAcc_accompany() {
        return this.acc_accompany;
    }

    public final int getAccompany() {
        return this.accompany;
    }

    public final String getExpire_time() {
        return this.expire_time;
    }

    public final UserInfo getFans_detail() {
        return this.fans_detail;
    }

    public final int getGid() {
        return this.gid;
    }

    public final String getGroup_name() {
        return this.group_name;
    }

    public final int getGuard_type() {
        return this.guard_type;
    }

    public final int getIn_group() {
        return this.in_group;
    }

    public final int getLevel() {
        return this.level;
    }

    public final int getMonth_cont() {
        return this.month_cont;
    }

    public final int getNext_threshold() {
        return this.next_threshold;
    }

    public final int getUid() {
        return this.uid;
    }

    public final int getWinner_rank() {
        return this.winner_rank;
    }

    /**
     * Unlike the other fields, this one is read with is_auto and written with set_auto.
     */
    public final int is_auto() {
        return this.is_auto;
    }

    public final void setAcc_accompany(String acc_accompany) {
        // Throws on null, which keeps the non-null guarantee every String and UserInfo setter in
        // this class upholds.
        Intrinsics.checkNotNullParameter(acc_accompany, "<set-?>");
        this.acc_accompany = acc_accompany;
    }

    public final void setAccompany(int accompany) {
        this.accompany = accompany;
    }

    public final void setExpire_time(String expire_time) {
        Intrinsics.checkNotNullParameter(expire_time, "<set-?>");
        this.expire_time = expire_time;
    }

    public final void setFans_detail(UserInfo fans_detail) {
        Intrinsics.checkNotNullParameter(fans_detail, "<set-?>");
        this.fans_detail = fans_detail;
    }

    public final void setGid(int gid) {
        this.gid = gid;
    }

    public final void setGroup_name(String group_name) {
        Intrinsics.checkNotNullParameter(group_name, "<set-?>");
        this.group_name = group_name;
    }

    public final void setGuard_type(int guard_type) {
        this.guard_type = guard_type;
    }

    public final void setIn_group(int in_group) {
        this.in_group = in_group;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setMonth_cont(int month_cont) {
        this.month_cont = month_cont;
    }

    public final void setNext_threshold(int next_threshold) {
        this.next_threshold = next_threshold;
    }

    public final void setUid(int uid) {
        this.uid = uid;
    }

    public final void setWinner_rank(int winner_rank) {
        this.winner_rank = winner_rank;
    }

    public final void set_auto(int is_auto) {
        this.is_auto = is_auto;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Static, so it works whether called through the Companion field or directly. Throws
         * JSONException when str is not valid JSON or a present key holds a value of the wrong
         * type; the partly filled object is then lost, not returned.
         */
        public static final CherishFansInfo parseContent(String str) throws JSONException {
            CherishFansInfo cherishFansInfo = new CherishFansInfo();
            // Null input is not an error: the caller gets the all-default instance.
            if (str == null) {
                return cherishFansInfo;
            }
            JSONObject json = new JSONObject(str);
            // A reply the envelope check rejects also yields the default instance, the same result
            // as null input.
            if (!ResponseParser.isSuccess(json)) {
                return cherishFansInfo;
            }
            JSONObject data = ResponseParser.getResponseData(json);
            // Each key is read only when has() reports it, so a missing key leaves the default.
            // Example: data {"gid":12,"level":3} gives gid 12, level 3 and every other field at
            // its default.
            if (data.has("gid")) {
                cherishFansInfo.setGid(data.getInt("gid"));
            }
            if (data.has("uid")) {
                cherishFansInfo.setUid(data.getInt("uid"));
            }
            if (data.has("accompany")) {
                cherishFansInfo.setAccompany(data.getInt("accompany"));
            }
            if (data.has("expire_time")) {
                // expire_time is kept as the text the server sent; no date parsing happens here.
                String expireTime = data.getString("expire_time");
                Intrinsics.checkNotNullExpressionValue(expireTime, "data.getString(\"expire_time\")");
                cherishFansInfo.setExpire_time(expireTime);
            }
            if (data.has("is_auto")) {
                cherishFansInfo.set_auto(data.getInt("is_auto"));
            }
            if (data.has("acc_accompany")) {
                String accAccompany = data.getString("acc_accompany");
                Intrinsics.checkNotNullExpressionValue(accAccompany, "data.getString(\"acc_accompany\")");
                cherishFansInfo.setAcc_accompany(accAccompany);
            }
            if (data.has("month_cont")) {
                cherishFansInfo.setMonth_cont(data.getInt("month_cont"));
            }
            if (data.has("level")) {
                cherishFansInfo.setLevel(data.getInt("level"));
            }
            if (data.has("fans_detail")) {
                // The nested object goes through UserInfo.parseFromJson; a fans_detail value that
                // is not a JSON object makes getJSONObject throw JSONException.
                UserInfo uInfo = UserInfo.parseFromJson(data.getJSONObject("fans_detail"));
                Intrinsics.checkNotNullExpressionValue(uInfo, "UserInfo.parseFromJson(user)");
                cherishFansInfo.setFans_detail(uInfo);
            }
            if (data.has("in_group")) {
                cherishFansInfo.setIn_group(data.getInt("in_group"));
            }
            if (data.has("next_threshold")) {
                cherishFansInfo.setNext_threshold(data.getInt("next_threshold"));
            }
            if (data.has("winner_rank")) {
                cherishFansInfo.setWinner_rank(data.getInt("winner_rank"));
            }
            if (data.has("group_name")) {
                String groupName = data.getString("group_name");
                Intrinsics.checkNotNullExpressionValue(groupName, "data.getString(\"group_name\")");
                cherishFansInfo.setGroup_name(groupName);
            }
            if (data.has("guard_type")) {
                cherishFansInfo.setGuard_type(data.getInt("guard_type"));
            }
            return cherishFansInfo;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
