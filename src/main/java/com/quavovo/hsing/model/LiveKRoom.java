/*
 * Describes one live room entry for a listing: the anchor's profile, the nested room parsed into a
 * KRoom, the audience count and cover taken from that same nested object, and the anchor type that
 * isRadio tests.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveKRoom implements Serializable {

    private int uid;
    private int sex;
    private String nick;
    private String sign;
    private String headImg;
    private int users;    //K歌房的人数
	private String radioLiveCover;
	private long lasttime;

    public long getLasttime() {
        return lasttime;
    }

    public void setLasttime(long lasttime) {
        this.lasttime = lasttime;
    }

	public String getRadioLiveCover() {
		return radioLiveCover;
	}

	public void setRadioLiveCover(String radioLiveCover) {
		this.radioLiveCover = radioLiveCover;
	}

	public int getUsers() {
        return users;
    }

    public void setUsers(int users) {
        this.users = users;
    }
    private KRoom kRoom;

	private String anchorType;

	public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public KRoom getKRoom() {
        return kRoom;
    }

    public void setKRoom(KRoom kRoom) {
        this.kRoom = kRoom;
    }

	/**
	 * True only when anchor_type was exactly "radio"; a missing type leaves the field null and
	 * gives false.
	 */
	public boolean isRadio() {
		return "radio".equals(anchorType);
	}

	/**
	 * Returns null only for null input, and an object in every other case. The first JSONException
	 * is caught and printed, and every field after it stays unset, so a uid of "abc", for example,
	 * yields an object holding only defaults.
	 */
	public static LiveKRoom parseLiveKRoomFromJson(JSONObject object) {
		if (object == null) {
			return null;
		}
		LiveKRoom liveKRoom = new LiveKRoom();
		try {

			if (object.has("uid"))
				liveKRoom.setUid(object.getInt("uid"));
			if (object.has("sex"))
				liveKRoom.setSex(object.getInt("sex"));
			if (object.has("nick"))
				liveKRoom.setNick(object.getString("nick"));
			if (object.has("sign"))
				liveKRoom.setSign(object.getString("sign"));
			if (object.has("headImg"))
				liveKRoom.setHeadImg(object.getString("headImg"));
            if (object.has("lasttime"))
                liveKRoom.setLasttime(object.getLong("lasttime"));

			if (object.has("roominfo")) {
				JSONObject roomObject = object.getJSONObject("roominfo");
				KRoom room = KRoom.parseToKRoom(roomObject);

				// users and pic_url are read from the roominfo object, not from the top level.
				if(roomObject.has("users"))
					liveKRoom.setUsers(roomObject.getInt("users"));
				if(roomObject.has("pic_url"))
					liveKRoom.setRadioLiveCover(roomObject.getString("pic_url"));

				liveKRoom.setKRoom(room);
			}
			// Read without a has check, so a missing anchor_type throws here; the catch below then
			// leaves anchorType null after all other fields are set.
			liveKRoom.anchorType = object.getString("anchor_type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return liveKRoom;
	}
}
