/*
 * Builds a top-level tab from JSON, turning ids 1 to 3 into resource ids kept in mSegGroupId.
 */
package com.quavovo.hsing.model;

import com.valtemex.hsing.R;

import org.json.JSONObject;

/**
 * 总TAB详细设定类
 *
 **/
public class TabMain {

	public static final int ID_DISCOVER = 1; // 发现
	public static final int ID_RECOMMAND = 2; // 推荐
	public static final int ID_LIST = 3; // 榜单

	public int mId; // TAB ID
	public String mTitle; // TAB 标题
	public int mSegGroupId; // TAB档

	public static TabMain parseFromJson(JSONObject data) {
		TabMain homeTab = new TabMain();
		homeTab.mId = data.optInt("id");
		homeTab.mTitle = data.optString("name");
		// An id other than 1, 2 or 3 hits no case, so mSegGroupId stays at its default 0; a
		// missing "id" key also gives 0 from optInt.
		switch (homeTab.mId) {
		case ID_DISCOVER:
			homeTab.mSegGroupId = R.id.home_discover;
			break;
		case ID_RECOMMAND:
			homeTab.mSegGroupId = R.id.home_recom;
			break;
		case ID_LIST:
			homeTab.mSegGroupId = R.id.home_list;
			break;
		}
		return homeTab;
	}

}
