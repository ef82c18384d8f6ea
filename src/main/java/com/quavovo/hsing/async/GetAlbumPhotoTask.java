/*
 * Fetches one user's album photos from offset start, with an optional count, and posts event 106
 * whose id is the album owner's uid. The HTTP callback moves its work onto the short-task pool and
 * parses response_data into Photo objects. Only when start is 0 is the local album table for that
 * uid replaced with the result, or cleared if the server returns none. This keeps the cached first
 * page in step with the server, and later pages are never stored.
 */
package com.quavovo.hsing.async;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.db.UserAlbumDao;
import com.quavovo.hsing.model.Photo;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAlbumPhotoTask {

	private int uid;
	private int start;
	private int qty;
	private EventBus.EventMessage message;

	public GetAlbumPhotoTask(int uid, int start, int qty) {
		this.uid = uid;
		this.start = start;
		this.qty = qty;
		message = new EventBus.EventMessage(106);
		message.id = uid;
	}

	public void fetch() {
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("start", start);
		// A qty of 0 leaves the parameter out, so the server decides how many photos to return.
		if (qty != 0) {
			params.put("qty", qty);
		}
		params.put("action", "GetAlbumPhoto");
		params.put("uid", uid);
		// selfUid is the requesting user, while uid is the owner of the album being read.
		params.put("selfUid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		HttpUtils.request(ApiConfig.webIndexUrl, "GetAlbumPhoto",
				HttpUtils.HttpMethod.POST, params, new HttpUtils.ResultCallback() {
					@Override
					public void onResult(int statusCode, final String response,
							int type, Object object) {
						ThreadPoolManager.getInstance().executeShort(
								new Runnable() {
									@Override
									public void run() {
										if (statusCode == 200) {
											String content = new String(response);
											// Reset before parsing, so only a non-empty parsed
											// list marks success.
											message.success = false;
											try {
												JSONObject jsonObject = new JSONObject(
														content);
												JSONArray albumArray = jsonObject
														.getJSONArray("response_data");
												if (albumArray.length() > 0) {
													ArrayList<Photo> photos = new ArrayList<Photo>();
													for (int i = 0; i < albumArray
															.length(); i++) {
														Photo photo = Photo
																.parseJson(albumArray
																		.optJSONObject(i));
														photos.add(photo);
													}
													if (photos.size() > 0) {
														message.success = true;
														message.data = photos;
														// Deleting before inserting makes photos removed on
														// the server also vanish locally; a fetch from any
														// other offset leaves the table alone.
														if (start == 0) {
															UserAlbumDao userAlbumDao = UserAlbumDao
																	.getInstance(HSingApplication
																			.getInstance());
															userAlbumDao
																	.deleteByUid(uid);
															userAlbumDao
																	.insertPhotos(
																			uid,
																			photos);
														}
													}
												} else {
													// An empty album is reported with empty set and
													// success left false.
													message.empty = true;

													if (start == 0) {
														UserAlbumDao userAlbumDao = UserAlbumDao
																.getInstance(HSingApplication
																		.getInstance());
														userAlbumDao
																.deleteByUid(uid);
													}

												}
											} catch (Exception e) {
												// Any exception, including a missing response_data
												// array, is reported as failed.
												e.printStackTrace();
												message.failed = true;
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
