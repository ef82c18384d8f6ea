/*
 * Deletes one song on the server and posts an event whose id is the song id: code 201 for types 0
 * and 1, code 211 for type 2. The HTTP callback moves its work onto the short-task pool. After a
 * confirmed delete it lowers the stored music count, drops the song from the works cache and
 * removes it from the stuck song ids. The event is posted whether the request succeeds, is
 * refused, fails to parse or fails at the HTTP level.
 */
package com.quavovo.hsing.async;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.db.UserWorksCache;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.StickSongManager;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteSongTask {
	private EventBus.EventMessage message;
	private int songId;
	private int type;

	public DeleteSongTask(int songId, int type) {
		this.songId = songId;
		this.type = type;

		// Only types 0, 1 and 2 choose an event code here.
		if (type == 0 || 1 == type) {
			message = new EventBus.EventMessage(201);
		} else if (2 == type) {
			message = new EventBus.EventMessage(211);
		}
		message.id = songId;
	}

	public void deleteSong() {
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "DeleteSong");
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("sid", songId);
		HttpUtils.request(ApiConfig.webIndexUrl, "DeleteSong",
				HttpUtils.HttpMethod.POST, params, new HttpUtils.ResultCallback() {
					@Override
					public void onResult(int statusCode, final String response,
							int type, Object object) {
						ThreadPoolManager.getInstance().executeShort(
								new Runnable() {
									@Override
									public void run() {
										if (statusCode == 200) {
											// Reset before parsing, so that a response_data of
											// false is reported as unsuccessful with no error flag
											// set.
											message.success = false;
											try {
												JSONObject jsonObject = new JSONObject(
														response);
												if (jsonObject
														.getBoolean("response_data")) {
													message.success = true;
													// The count is clamped at zero: a stored 5 becomes
													// 4, while a stored 0 gives -1 here and is saved as
													// 0.
													int i = AppPrefs
															.getInstance()
															.getMusicAmount() - 1;
													if (i < 0) {
														AppPrefs.getInstance()
																.setMusicAmount(
																		0);
													} else {
														AppPrefs.getInstance()
																.setMusicAmount(
																		i);
													}
													UserWorksCache
															.getInstance(
																	HSingApplication
																			.getInstance())
															.deleteById(songId);
													// Boxing makes this remove the song id as a value;
													// on a List, passing the int directly would instead
													// call remove by index.
													StickSongManager
															.getInstance()
															.getStickedSongIds()
															.remove(Integer.valueOf(songId));
												}
											} catch (JSONException e) {
												e.printStackTrace();
												message.parseError = true;
											}
										} else {
											message.requestError = true;
										}
										EventBus.getInstance().post(message);
									}
								});
					}
				}, 0, null);
	}
}
