package com.quavovo.hsing.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row of a clan billboard (ranking): the member, the ranked value and the member's place.
 */
public class ClanBillboardItem extends UserItem {
    public int mValue;
    public int rank;

    public static ClanBillboardItem parseFromJson(JSONObject json) throws JSONException {
        ClanBillboardItem item = new ClanBillboardItem();
        item.mUserInfo = UserInfo.parseFromJson(json);
        item.mValue = json.optInt("value");
        item.rank = json.optInt("rank");
        return item;
    }
}
