/*
 * Builds a gift giver from one JSON object. The user fields are read from that same object, and
 * each entry of its gifts array goes through FriendsSongMenuGiftItem.
 */
package com.quavovo.hsing.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A user who gave gifts to a work: the user, the charm the gifts brought and the gifts.
 */
public class FriendsSongGiftItem {
    public UserInfo mUserInfo;
    public int mConsume;
    public ArrayList<FriendsSongMenuGiftItem> mGifts;

    public static FriendsSongGiftItem parseFriendsSongGiftItemFromJson(JSONObject json) throws JSONException {
        FriendsSongGiftItem item = new FriendsSongGiftItem();
        item.mUserInfo = UserInfo.parseFromJson(json);
        item.mConsume = json.optInt("consume");
        JSONArray gifts = json.optJSONArray("gifts");
        // With no gifts array, mGifts stays null rather than empty, so callers must check it; an
        // entry that is not an object throws JSONException.
        if (gifts != null) {
            item.mGifts = new ArrayList<>();
            for (int i = 0; i < gifts.length(); i++) {
                item.mGifts.add(FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(gifts.getJSONObject(i)));
            }
        }
        return item;
    }
}
