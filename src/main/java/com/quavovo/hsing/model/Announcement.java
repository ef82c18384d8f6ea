/*
 * Builds an announcement from JSON, taking type, body and timestamp from the top level and the
 * unread count from a nested JSON string under info; the name is always the localized announcement
 * string.
 */
package com.quavovo.hsing.model;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Announcement {
    public String mName;
    public int mType;
    public String mBody;
    public long mTime;
    public int mUnread;

    public static Announcement parseFromJson(JSONObject data) {
        Announcement item = new Announcement();
        item.mName = ResourceHelper.getInstance().getString(R.string.announcement);
        item.mType = data.optInt("type");
        item.mBody = data.optString("body");
        item.mTime = data.optLong("timestamp");

        // optString yields an empty string when info is missing, so the JSONObject constructor
        // throws, the exception is logged and mUnread stays 0.
        String info = data.optString("info");
        try {
            JSONObject json = new JSONObject(info);
            item.mUnread = json.optInt("unread");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }
}
