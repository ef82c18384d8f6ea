/*
 * Holds one ranked entry with numeric ids, status and rank fields, an expiry as a long, a group
 * name and two embedded UserInfo objects, and parses it from JSON in three ways. parseObject does
 * the field-by-field copy from a JSONObject. parseContent unwraps a single data object from a
 * reply string and hands it to parseObject, while parseList unwraps a data array and calls
 * parseObject once per element. Null input or a rejected envelope yields a blank GuardStar or an
 * empty list rather than null.
 */
package com.quavovo.hsing.room.live.bean;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GuardStar {
    public static final Companion Companion = new Companion(null);
    private UserInfo anchor_info;
    /**
     * Read with getLong, unlike CherishFansInfo where expire_time is text; 0 when the key is
     * absent.
     */
    private long expire_time;
    private int fans_level;
    private int guard;
    private int guard_type;
    private UserInfo knight_info;
    private int rid;
    private int status;
    private int winner_rank;
    /**
     * Starts empty and setGroup_name rejects null, so it never becomes null.
     */
    private String group_name = "";

    /**
     * Both UserInfo members start as empty objects and the setters reject null, so getKnight_info
     * and getAnchor_info never return null.
     */
    public GuardStar() {
        this.knight_info = new UserInfo();
        this.anchor_info = new UserInfo();
    }

    public final UserInfo getAnchor_info() {
        return this.anchor_info;
    }

    public final long getExpire_time() {
        return this.expire_time;
    }

    public final int getFans_level() {
        return this.fans_level;
    }

    public final String getGroup_name() {
        return this.group_name;
    }

    public final int getGuard() {
        return this.guard;
    }

    public final int getGuard_type() {
        return this.guard_type;
    }

    public final UserInfo getKnight_info() {
        return this.knight_info;
    }

    public final int getRid() {
        return this.rid;
    }

    public final int getStatus() {
        return this.status;
    }

    public final int getWinner_rank() {
        return this.winner_rank;
    }

    public final void setAnchor_info(UserInfo anchor_info) {
        Intrinsics.checkNotNullParameter(anchor_info, "<set-?>");
        this.anchor_info = anchor_info;
    }

    public final void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }

    public final void setFans_level(int fans_level) {
        this.fans_level = fans_level;
    }

    public final void setGroup_name(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.group_name = str;
    }

    public final void setGuard(int guard) {
        this.guard = guard;
    }

    public final void setGuard_type(int guard_type) {
        this.guard_type = guard_type;
    }

    public final void setKnight_info(UserInfo knight_info) {
        Intrinsics.checkNotNullParameter(knight_info, "<set-?>");
        this.knight_info = knight_info;
    }

    public final void setRid(int rid) {
        this.rid = rid;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setWinner_rank(int winner_rank) {
        this.winner_rank = winner_rank;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns a default instance for null or rejected input; otherwise the result is whatever
         * parseObject builds from the data object.
         */
        public static final GuardStar parseContent(String str) throws JSONException {
            GuardStar guardStar = new GuardStar();
            if (str == null) {
                return guardStar;
            }
            JSONObject json = new JSONObject(str);
            if (!ResponseParser.isSuccess(json)) {
                return guardStar;
            }
            JSONObject data = ResponseParser.getResponseData(json);
            Intrinsics.checkNotNullExpressionValue(data, "JSONUtil.getResponseData(json)");
            return parseObject(data);
        }

        /**
         * Returns a new list on every call, empty for null input or a rejected reply. Example: a
         * data array of two objects yields two entries in array order. Any element that is not an
         * object throws JSONException, and no partial list is returned.
         */
        public static final List<GuardStar> parseList(String str) throws JSONException {
            List<GuardStar> list = new ArrayList<>();
            if (str == null) {
                return list;
            }
            JSONObject json = new JSONObject(str);
            if (!ResponseParser.isSuccess(json)) {
                return list;
            }
            JSONArray array = ResponseParser.getResponseArray(json);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = array.getJSONObject(i);
                Intrinsics.checkNotNullExpressionValue(item, "data.getJSONObject(index)");
                list.add(parseObject(item));
            }
            return list;
        }

        /**
         * Requires non-null data. Copies each recognized key when present and leaves the rest at
         * their defaults; a present key whose value can't be read as the expected type throws
         * JSONException.
         */
        public static final GuardStar parseObject(JSONObject data) throws JSONException {
            Intrinsics.checkNotNullParameter(data, "data");
            GuardStar guardStar = new GuardStar();
            if (data.has("rid")) {
                guardStar.setRid(data.getInt("rid"));
            }
            if (data.has("status")) {
                guardStar.setStatus(data.getInt("status"));
            }
            if (data.has("guard")) {
                guardStar.setGuard(data.getInt("guard"));
            }
            if (data.has("guard_type")) {
                guardStar.setGuard_type(data.getInt("guard_type"));
            }
            if (data.has("winner_rank")) {
                guardStar.setWinner_rank(data.getInt("winner_rank"));
            }
            if (data.has("group_name")) {
                String groupName = data.getString("group_name");
                Intrinsics.checkNotNullExpressionValue(groupName, "data.getString(\"group_name\")");
                guardStar.setGroup_name(groupName);
            }
            if (data.has("fans_level")) {
                guardStar.setFans_level(data.getInt("fans_level"));
            }
            if (data.has("expire_time")) {
                guardStar.setExpire_time(data.getLong("expire_time"));
            }
            if (data.has("knight_info")) {
                // Both nested users go through UserInfo.parseFromJson and must be JSON objects, or
                // getJSONObject throws.
                UserInfo info = UserInfo.parseFromJson(data.getJSONObject("knight_info"));
                Intrinsics.checkNotNullExpressionValue(info, "UserInfo.parseFromJson(knightInfoJSONObject)");
                guardStar.setKnight_info(info);
            }
            if (data.has("anchor_info")) {
                UserInfo anchorInfo = UserInfo.parseFromJson(data.getJSONObject("anchor_info"));
                Intrinsics.checkNotNullExpressionValue(anchorInfo, "UserInfo.parseFromJson(knightInfoJSONObject)");
                guardStar.setAnchor_info(anchorInfo);
            }
            return guardStar;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
