/*
 * Turns one ranking JSON entry into a star count plus a display name and image. These come from
 * either a room ("rinfo", via KRoom) or a user ("uinfo", via UserInfo). If the user path hits a
 * JSON error, the entry is returned with only mStar set.
 */
package com.quavovo.hsing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class StarRanking {

    public String   mHeadImg;
    public String   mName;
    public int      mStar;

    public StarRanking() {
    }

    public static StarRanking parseRoomFromJson(JSONObject jsonObject) {
        StarRanking starRanking = new StarRanking();
        // optInt makes the star count 0 when "star" is missing.
        starRanking.mStar = jsonObject.optInt("star");
        KRoom kRoom = KRoom.parseToKRoom(jsonObject.optJSONObject("rinfo"));
        starRanking.mName = kRoom.getRname();
        starRanking.mHeadImg = kRoom.getPic_url();
        return starRanking;
    }

    public static StarRanking parseUserFromJson(JSONObject jsonObject) {
        StarRanking starRanking = new StarRanking();
        starRanking.mStar = jsonObject.optInt("star");
        try {
            UserInfo userInfo = UserInfo.parseFromJson(jsonObject.optJSONObject("uinfo"));
            starRanking.mName = userInfo.nick;
            starRanking.mHeadImg = userInfo.headImg;
            return starRanking;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return starRanking;
    }
}
