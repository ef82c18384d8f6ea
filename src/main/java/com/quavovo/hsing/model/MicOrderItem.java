/*
 * Turns a JSON array string of mic-queue entries into a list of MicOrderItem objects. It copies
 * the maixu_id, song_id, times, uid and info keys into the public fields of each entry.
 */
package com.quavovo.hsing.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicOrderItem {
	public int mMicOrderId;
	public int mSongId;//歌曲ID
	public int mSongDuration;	//演唱时间
	public int mUid;		//发信人uid
	public String mInfo;
	/**
	 * Keys that are absent leave their field at its default, 0 or null. On malformed JSON the
	 * stack trace is printed and the entries parsed so far are returned, so the list is never null
	 * but may be partial or empty.
	 */
	public static ArrayList<MicOrderItem> parseMicOrderItem(String item) {
		ArrayList<MicOrderItem> orderItems = new ArrayList<MicOrderItem>();
		try {
			JSONArray jsonitems = new JSONArray(item);
			int len = jsonitems.length();
			for(int i = 0; i < len; i ++) {
				MicOrderItem orderItem = new MicOrderItem();
				JSONObject jsonitem = (JSONObject)jsonitems.get(i);
				if(jsonitem.has("maixu_id")) {
					orderItem.mMicOrderId = jsonitem.getInt("maixu_id");
				}
				if(jsonitem.has("song_id")) {
					orderItem.mSongId = jsonitem.getInt("song_id");	
				}
				if(jsonitem.has("times")) {
					orderItem.mSongDuration = jsonitem.getInt("times");
				}
				if(jsonitem.has("uid")) {
					orderItem.mUid = jsonitem.getInt("uid");
				}
				if(jsonitem.has("info")) {
					orderItem.mInfo = jsonitem.getString("info");
				}
				orderItems.add(orderItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderItems;
	}
}
