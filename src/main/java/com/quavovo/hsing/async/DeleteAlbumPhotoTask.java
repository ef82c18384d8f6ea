/*
 * Deletes the given album photos on the server, sending one DeleteAlbumPhoto POST per photo, and
 * posts a single event with code 101 that sums up the outcome. Each photo whose response has a
 * true response_data is added to deletedPhotos and removed from the local album table for the
 * current user. A parse failure sets parseError and a non-200 status sets requestError, both on
 * the shared event message. After the loop, the result is judged from whatever the callbacks have
 * added to deletedPhotos.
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

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAlbumPhotoTask implements Runnable {

	/**
	 * The constructor copies the caller's entries into this list, so later additions to or
	 * removals from the caller's list do not change which photos are deleted.
	 */
	private ArrayList<Photo> photos = new ArrayList<Photo>();
	private ArrayList<Photo> deletedPhotos;
	private final EventBus.EventMessage response;

	public DeleteAlbumPhotoTask(ArrayList<Photo> photos) {
		this.photos.addAll(photos);
		deletedPhotos = new ArrayList<Photo>();
		response = new EventBus.EventMessage(101);
	}

	@Override
	public void run() {
		// With an empty list the task returns without posting anything, so listeners get no 101
		// event at all.
		if (photos == null || photos.size() == 0)
			return;
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "DeleteAlbumPhoto");
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		for (final Photo photo : photos) {
			// The same params map is reused for every photo, and only the pid entry changes from
			// one request to the next.
			params.put("pid", photo.id + "");
			HttpUtils.doRequest(ApiConfig.webIndexUrl,
					"DeleteAlbumPhoto", HttpUtils.HttpMethod.POST, params,
					new HttpUtils.ResultCallback() {
						@Override
						public void onResult(int statusCode, String response,
								int type, Object object) {
							if (statusCode == 200) {
								String content = new String(response);
								try {
									JSONObject jsonObject = new JSONObject(
											content);
									if (jsonObject.getBoolean("response_data")) {
										deletedPhotos.add(photo);
										UserAlbumDao.getInstance(
												HSingApplication.getInstance()).deleteByUidAndId(
												HSingApplication.getInstance()
														.getUid(), photo.id);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									DeleteAlbumPhotoTask.this.response.parseError = true;
								}
							} else {
								DeleteAlbumPhotoTask.this.response.requestError = true;
							}
						}
					}, 0, null, null, 0, false, true, true);
		}

		// At least one confirmed photo counts as success. For example, if 1 of 3 photos is
		// confirmed, success is true and data holds that single photo.
		if (deletedPhotos.size() != 0) {
			this.response.success = true;
			this.response.data = deletedPhotos;
		} else {
			this.response.success = false;
		}
		EventBus.getInstance().post(response);
	}
}
