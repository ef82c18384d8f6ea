/*
 * Holds one record of a user listening to a song, together with the listener's UserInfo, and is
 * built from a JSON object by parseListenerFromJson.
 */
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
	 * Every key is optional, and an absent one leaves its field null. A userinfo value that is
	 * present but not a JSON object makes getJSONObject throw JSONException, which reaches the
	 * caller.
	 */
	public static ListenerItem parseListenerFromJson(JSONObject object)
            throws JSONException {
        ListenerItem item = new ListenerItem();
        // Values are read with getString, so they are kept as text.
        if (object.has("uid")) {
            item.uid = object.getString("uid");
        }
        if (object.has("listen_time")) {
            item.listen_time = object.getString("listen_time");
        }
        if (object.has("songid")) {
        	item.songid = object.getString("songid");
        }
        if (object.has("songname")) {
        	item.songname = object.getString("songname");
        }
        if (object.has("userinfo")) {
            JSONObject userInfo = object.getJSONObject("userinfo");
            if (userInfo != null) {
            	item.userinfo = UserInfo.parseFromJson(userInfo);
            }
        }
        return item;
    }
}
