package com.quavovo.hsing.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row of the wealth ranking: the user and the wealth value.
 */
public class RichItem {
    public UserInfo mUserInfo;
    public int mValue;

    public static RichItem parseFromJson(JSONObject json) throws JSONException {
        RichItem item = new RichItem();
        item.mUserInfo = UserInfo.parseFromJson(json);
        item.mValue = json.optInt("wealthValue");
        return item;
    }
}
