/*
 * Changes one song through the ModifySong action. Type 1 sends a new description, and type 2 sends
 * privacy 0. The result is posted as event 220 or 222, with id set to the type. On a confirmed
 * change, the callback running on the short-task pool updates the in-memory item, posts 221 or
 * 223, and recaches the item through SongInfoManager, all before posting the result event. item
 * must be a SongFriendsCircleItem, because it is cast both when the request is built and when the
 * result is applied.
 */
package com.quavovo.hsing.async;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.SongInfoManager;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifySongTask {
	private EventBus.EventMessage message;
	private Object desc;
	private int type;
	private Object item;

	public ModifySongTask(int type, Object desc, Object item) {
		this.type = type;
		this.desc = desc;
		this.item = item;
		if (type == 1) {
			message = new EventBus.EventMessage(220);
		} else if (type == 2) {
			message = new EventBus.EventMessage(222);
		}
		message.success = false;
		message.id = type;
	}

	public void modify() {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("action", "ModifySong");
		// Casting item here means a wrong item type throws before any request is sent.
		params.put("sid", ((SongFriendsCircleItem) item).mSong.getSongId());
		switch (type) {
		case 1:// des
			// desc is sent through toString, but for type 1 it is cast to String when the result
			// is applied, so it must actually be a String.
			params.put("desc", desc.toString());
			break;
		case 2:// Privacy
			params.put("privacy", 0);
			break;
		default:
			break;
		}
		HttpUtils.request(ApiConfig.webIndexUrl, "ModifySong", HttpUtils.HttpMethod.POST,
				params, new HttpUtils.ResultCallback() {
					@Override
					public void onResult(int statusCode, final String response,
							int type, Object object) {

						ThreadPoolManager.getInstance().executeShort(
								new Runnable() {
									@Override
									public void run() {
										if (statusCode == 200) {
											message.success = false;
											try {
												JSONObject jsonObject = new JSONObject(
														response);
												if (jsonObject
														.getBoolean("response_data")) {
													message.success = true;
													message.data = desc;
													SongFriendsCircleItem songFriendsCircleItem = (SongFriendsCircleItem) item;
													// Qualified with ModifySongTask.this because the
													// callback's own type parameter shadows the field.
													switch (ModifySongTask.this.type) {
													case 1:
														songFriendsCircleItem.mDesc = (String) desc;
														EventBus.getInstance()
																.post(new EventBus.EventMessage(221));
														break;
													case 2:
														songFriendsCircleItem.mPrivacy = 0;
														EventBus.getInstance()
																.post(new EventBus.EventMessage(223));
														break;
													default:
														break;
													}
													SongInfoManager
															.getInstance()
															.cacheSong(
																	songFriendsCircleItem);
												}
											} catch (JSONException e) {
												e.printStackTrace();
												message.failed = true;
											}
										} else {
											// A non-200 status is reported through failed, the
											// same flag that a parse error sets.
											message.failed = true;
										}
										EventBus.getInstance().post(message);
									}
								});
					}
				}, 0, null);
	}
}
