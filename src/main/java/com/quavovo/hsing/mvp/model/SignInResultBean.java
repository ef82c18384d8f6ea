/*
 * Builds a sign-in result from a response JSON object: progress, bean count and an optional box.
 * The opt accessors turn missing keys into 0 or an empty string instead of throwing, and mBox
 * stays null when "box" is absent or not an object.
 */
package com.quavovo.hsing.mvp.model;

import org.json.JSONObject;

public class SignInResultBean {
    public int mProcess;
    public int mBeans;
    public Box mBox;

    public static class Box {
        public String mName;
        public String mType;
        public int mNum;
        public String mDisName;
        public String mImg;
    }

    public static SignInResultBean parseFromJson(JSONObject jsonObject) {
        SignInResultBean result = new SignInResultBean();
        result.mProcess = jsonObject.optInt("process");
        result.mBeans = jsonObject.optInt("beans");
        JSONObject boxJson = jsonObject.optJSONObject("box");
        if (boxJson != null) {
            Box box = new Box();
            box.mName = boxJson.optString("name");
            box.mType = boxJson.optString("type");
            box.mNum = boxJson.optInt("num");
            // Reads the snake_case key dis_name into mDisName.
            box.mDisName = boxJson.optString("dis_name");
            box.mImg = boxJson.optString("img");
            result.mBox = box;
        }
        return result;
    }
}
