package com.quavovo.hsing.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device a work was recorded on, as the work's "device" JSON gives it. The JSON is kept as
 * is so that the works cache can store it and read it back.
 */
public class DeviceInfo {
    private JSONObject json;

    public static DeviceInfo parseDeviceInfoFromSongFriendsJson(JSONObject json) throws JSONException {
        DeviceInfo info = new DeviceInfo();
        info.json = new JSONObject(json.toString());
        return info;
    }

    public String getJsonInfo() {
        return json.toString();
    }
}
