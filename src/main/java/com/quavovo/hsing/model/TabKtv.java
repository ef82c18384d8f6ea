/*
 * Describes one tab parsed from JSON and maps its numeric id to a resource id kept in mSegGroupId,
 * so isTab can compare a view id against the tab.
 */
package com.quavovo.hsing.model;

import com.valtemex.hsing.R;

import org.json.JSONObject;

public class TabKtv {

	public static final int ID_KROOM = 1;

	public static final int ID_RADIO = 2;

	public int mId; // TAB ID
	public String mTitle; // TAB 标题
	public int mSegGroupId; // TAB档

	public TabKtv() {
	}

	public TabKtv(String title, int segGroupId) {
		mTitle = title;
		mSegGroupId = segGroupId;
	}

	public static TabKtv parseFromJson(JSONObject json) {
		TabKtv tab = new TabKtv();
		tab.mId = json.optInt("id");
		tab.mTitle = json.optString("name");
		// Ids 1 and 2 map to fixed resource ids; any other id is used as is, so id 5 gives
		// mSegGroupId 5.
		switch (tab.mId) {
		case ID_KROOM:
			tab.mSegGroupId = R.id.ktv_kroom;
			break;
		case ID_RADIO:
			tab.mSegGroupId = R.id.ktv_radio;
			break;
		default:
			tab.mSegGroupId = tab.mId;
			break;
		}
		return tab;
	}

	public boolean isTab(int tabId) {
		return mSegGroupId == tabId;
	}
}
