/*
 * Builds a LiverInfo from a JSON object, reading a nested user object under "uinfo" and an integer
 * "tips_status" only when each key is present.
 */
package com.quavovo.hsing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LiverInfo{
    public UserInfo userInfo;
    public int tips_status; /*提示状态*/
    public static LiverInfo parseFromJson(JSONObject json) {
        LiverInfo liverInfo = new LiverInfo();
        try {
            if(json.has("uinfo"))
                liverInfo.userInfo = UserInfo.parseFromJson(json.getJSONObject("uinfo"));
            if(json.has("tips_status"))
                liverInfo.tips_status = json.getInt("tips_status");
        }catch(JSONException e){
            e.printStackTrace();
        }
        return liverInfo;
    }
}
