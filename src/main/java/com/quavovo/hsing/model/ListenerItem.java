package com.quavovo.hsing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenerItem {
	private String uid;
	private String songname;
	private String songid;
	private String listen_time;
	private UserInfo userinfo;
	public String getUid() {
		return uid;
	}
	public String getSongname() {
		return songname;
	}
	public String getSongid() {
		return songid;
	}
	public String getListen_time() {
		return listen_time;
	}
	public UserInfo getUserinfo() {
		return userinfo;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setSongname(String songname) {
		this.songname = songname;
	}
	public void setSongid(String songid) {
		this.songid = songid;
	}
	public void setListen_time(String listen_time) {
		this.listen_time = listen_time;
	}
	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}
	
	/**
	 * Absent keys leave their fields null. getString returns non-string values, such as a numeric
	 * uid, as text. A userinfo value that is not an object throws JSONException to the caller
	 * instead of being skipped.
	 */
	public static ListenerItem parseListenerFromJson(JSONObject object)
            throws JSONException {
        JSONObject obj = object;
        ListenerItem item = new ListenerItem();
        if (obj.has("uid")) {
            item.uid = obj.getString("uid");
        }
        if (obj.has("listen_time")) {
            item.listen_time = obj.getString("listen_time");
        }
        if (obj.has("songid")) {
        	item.songid = obj.getString("songid");
        }
        if (obj.has("songname")) {
        	item.songname = obj.getString("songname");
        }
        if (obj.has("userinfo")) {
            JSONObject userInfo = obj.getJSONObject("userinfo");
            if (userInfo != null) {
            	item.userinfo = UserInfo.parseFromJson(userInfo);
            }
        }
        return item;
    }
}
