package com.quavovo.hsing.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A recommended or nearby user: the user's info plus the avatar, name and line of description
 * (distance or reason) the card shows. Companion mirrors the Kotlin form its callers use.
 */
public class RecomUser {
    public static final Companion Companion = new Companion();

    private UserInfo userInfo;
    private String avatar;
    private String nick;
    private String desc;

    public static final class Companion {
        private Companion() {
        }

        public RecomUser parseFromJson(JSONObject json) throws JSONException {
            RecomUser user = new RecomUser();
            user.userInfo = UserInfo.parseFromJson(json);
            user.avatar = user.userInfo.headImg;
            user.nick = user.userInfo.nick;
            return user;
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
