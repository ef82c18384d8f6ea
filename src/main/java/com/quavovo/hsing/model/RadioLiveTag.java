package com.quavovo.hsing.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A tag (topic) a radio room is created with.
 */
public class RadioLiveTag implements Serializable {
    public int mId;
    public String mName;

    public static RadioLiveTag parseFromJson(JSONObject json) {
        RadioLiveTag tag = new RadioLiveTag();
        tag.mId = json.optInt("id");
        tag.mName = json.optString("name");
        return tag;
    }
}
