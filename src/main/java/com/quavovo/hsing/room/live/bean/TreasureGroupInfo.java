/*
 * Holds one treasure group's fields and builds them from a JSON response string.
 * Companion.parseContent starts from an instance with empty strings, zero ints and a fresh
 * UserInfo as anchor_info. It then overwrites only the keys present in the response's data object.
 * clone makes a field-by-field copy through Object.clone.
 */
package com.quavovo.hsing.room.live.bean;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ResponseParser;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class TreasureGroupInfo implements Serializable, Cloneable {
    private int gid;

    private String name = "";

    /**
     * Kept as a string and read with getString, while counts such as rank and fans_level are ints.
     */
    private String fans_num = "";

    private String slogan = "";
    private int winner_rank;

    /**
     * Starts as a fresh UserInfo, so getAnchor_info returns a non-null value until a setter or a
     * parse replaces it.
     */
    private UserInfo anchor_info = new UserInfo();

    private String integral = "";
    private int rank;
    private int fans_level;
    /**
     * Public and assigned directly by parseContent; unlike the other fields it has no getter or
     * setter.
     */
    public int fans_uid;

    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns a default instance, not null, both for null content and for a response that
         * ResponseParser.isSuccess rejects. From the return value alone, callers can't tell those
         * cases from an all-default payload. Malformed JSON, or a present key of the wrong type,
         * throws JSONException instead; for example "gid":"abc" makes getInt fail and no partly
         * filled object is returned.
         */
        public static final TreasureGroupInfo parseContent(String content) throws JSONException {
            TreasureGroupInfo treasureGroupInfo = new TreasureGroupInfo();
            if (content == null) {
                return treasureGroupInfo;
            }
            JSONObject json = new JSONObject(content);
            if (!ResponseParser.isSuccess(json)) {
                return treasureGroupInfo;
            }
            JSONObject data = ResponseParser.getData(json);
            // Each key is applied only if present. For a data object holding just name and rank,
            // every other field keeps its initial empty string, zero or default UserInfo.
            if (data.has("gid")) {
                treasureGroupInfo.setGid(data.getInt("gid"));
            }
            if (data.has("name")) {
                String name = data.getString("name");
                treasureGroupInfo.setName(name);
            }
            if (data.has("slogan")) {
                String slogan = data.getString("slogan");
                treasureGroupInfo.setSlogan(slogan);
            }
            if (data.has("winner_rank")) {
                treasureGroupInfo.setWinner_rank(data.getInt("winner_rank"));
            }
            // The value must be a JSON object, since getJSONObject throws otherwise; the parsed
            // UserInfo replaces the default one.
            if (data.has("anchor_info")) {
                JSONObject jsonObject = data.getJSONObject("anchor_info");
                UserInfo anchorInfo = UserInfo.parseFromJson(jsonObject);
                treasureGroupInfo.setAnchor_info(anchorInfo);
            }
            if (data.has("integral")) {
                String integral = data.getString("integral");
                treasureGroupInfo.setIntegral(integral);
            }
            if (data.has("rank")) {
                treasureGroupInfo.setRank(data.getInt("rank"));
            }
            if (data.has("fans_num")) {
                String fansNum = data.getString("fans_num");
                treasureGroupInfo.setFans_num(fansNum);
            }
            if (data.has("fans_level")) {
                treasureGroupInfo.setFans_level(data.getInt("fans_level"));
            }
            if (data.has("fans_uid")) {
                treasureGroupInfo.fans_uid = data.getInt("fans_uid");
            }


            return treasureGroupInfo;
        }
    }

    /**
     * super.clone copies fields shallowly, so both instances share the same anchor_info object.
     * Changes made inside that UserInfo show through either instance, while setAnchor_info on one
     * leaves the other untouched. Because the class implements Cloneable, super.clone succeeds and
     * the catch branch is not taken.
     */
    @Override
    public Object clone() {
        TreasureGroupInfo treasureGroupInfo;
        Object objClone = null;
        try {
            objClone = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        treasureGroupInfo = (TreasureGroupInfo) objClone;
        Intrinsics.checkNotNull(treasureGroupInfo);

        return treasureGroupInfo;
    }

    public final UserInfo getAnchor_info() {
        return this.anchor_info;
    }

    public final int getFans_level() {
        return this.fans_level;
    }

    public final String getFans_num() {
        return this.fans_num;
    }

    public final int getGid() {
        return this.gid;
    }

    public final String getIntegral() {
        return this.integral;
    }

    public final String getName() {
        return this.name;
    }

    public final int getRank() {
        return this.rank;
    }

    public final String getSlogan() {
        return this.slogan;
    }

    public final int getWinner_rank() {
        return this.winner_rank;
    }

    public final void setAnchor_info(UserInfo userInfo) {
        this.anchor_info = userInfo;
    }

    public final void setFans_level(int fans_level) {
        this.fans_level = fans_level;
    }

    public final void setFans_num(String fans_num) {
        this.fans_num = fans_num;
    }

    public final void setGid(int gid) {
        this.gid = gid;
    }

    public final void setIntegral(String integral) {
        this.integral = integral;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setRank(int rank) {
        this.rank = rank;
    }

    public final void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public final void setWinner_rank(int winner_rank) {
        this.winner_rank = winner_rank;
    }
}
