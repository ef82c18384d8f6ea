/*
 * Wraps a liker's UserInfo parsed from the JSON object itself; the method declares JSONException
 * and lets it reach the caller.
 */
package com.quavovo.hsing.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user who liked a work.
 */
public class FriendsSongGoodItem {
    public UserInfo mUserInfo;

    public static FriendsSongGoodItem parseFriendsSongGoodItemFromJson(JSONObject json) throws JSONException {
        FriendsSongGoodItem item = new FriendsSongGoodItem();
        item.mUserInfo = UserInfo.parseFromJson(json);
        return item;
    }
}
