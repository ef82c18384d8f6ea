/*
 * Reads a ranking reward's id, name, count and image from a JSON object with opt getters, so
 * missing keys give 0 or an empty string instead of throwing.
 */
package com.quavovo.hsing.model;

import org.json.JSONObject;

/**
 * 排行榜奖励
 */
public class RankReward {

    public int mId;
    private String mName;
    public int mNum;
    public String mImg;

    public static RankReward parseFromJson(JSONObject jsonItem) {
        final RankReward item = new RankReward();

        item.mId = jsonItem.optInt("id");
        item.mName = jsonItem.optString("name");
        item.mNum = jsonItem.optInt("num");
        item.mImg = jsonItem.optString("img");

        return item;
    }

    public String getName() {
        return mName;
    }
}
