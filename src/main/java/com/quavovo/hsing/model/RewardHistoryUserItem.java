package com.quavovo.hsing.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ranked user of a past charm ranking: the charm reached and the reward received.
 */
public class RewardHistoryUserItem {
    public int mUid;
    public UserInfo mUserInfo;
    public int mCharm;
    public int mAward;

    public static RewardHistoryUserItem parseFromJson(JSONObject json) throws JSONException {
        RewardHistoryUserItem item = new RewardHistoryUserItem();
        item.mUserInfo = UserInfo.parseFromJson(json);
        item.mUid = json.optInt("uid");
        item.mCharm = json.optInt("charm");
        item.mAward = json.optInt("award");
        return item;
    }
}
