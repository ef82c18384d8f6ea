/*
 * Builds a Medal from a JSON object, copying each known key only when it is present, so absent
 * keys leave Java defaults of 0, false or null. The image URL is derived from the id, and the two
 * validity bounds are scaled by 1000.
 */
package com.quavovo.hsing.model;

import com.quavovo.hsing.utils.UrlConfig;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Medal implements Serializable {

    public long       mFrom;
    public long       mTo;

    public String     mDesc;
    public String     mName;
    public String     mType;
    public boolean    mHasOwn;
    public boolean    mAdorn;
    public String     mRemainTime; // 剩余时间

    public int        mId;

// medal image url
    public String     mUrl;

    public static Medal parseToMedals(JSONObject json) {
        Medal medal = new Medal();
        try {
            if (json.has("id")) {
                medal.mId = json.getInt("id");
                // The URL is set only when an id exists; for id 12 it becomes the configured host
                // followed by "12/large.png".
                medal.mUrl = UrlConfig.medalImageHost + medal.mId + "/large.png";
            }
            if (json.has("vfrom")) {
                // Scaled in long arithmetic: 1500000000 becomes 1500000000000, which fits a long
                // but not an int.
                medal.mFrom = json.getLong("vfrom") * 1000;
            }
            if (json.has("vto")) {
                medal.mTo = json.getLong("vto") * 1000;
            }
            if (json.has("desc")) {
                medal.mDesc = json.getString("desc");
            }
            if (json.has("name")) {
                medal.mName = json.getString("name");
            }
            if (json.has("type")) {
                medal.mType = json.getString("type");
            }
            if (json.has("hasOwn")) {
                medal.mHasOwn = json.getBoolean("hasOwn");
            }
            if (json.has("adorn")) {
                medal.mAdorn = json.getBoolean("adorn");
            }
            if (json.has("remain_time")) {
                medal.mRemainTime = json.getString("remain_time");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return medal;

    }
}
