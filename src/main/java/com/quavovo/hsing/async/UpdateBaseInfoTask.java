/*
 * Updates one field of the current user's base info through the UpdateBaseInfo action, sending a
 * single key and value pair. It posts event 401 with id set to the type. On a confirmed update,
 * the callback running on the short-task pool applies the change to the self UserInfo according to
 * the type, saves it through UserInfoManager, and posts 402 before posting 401. kind on the result
 * is set to the type of the field that changed.
 */
package com.quavovo.hsing.async;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBaseInfoTask {
	private EventBus.EventMessage message;
	private int type;
	private String key;
	private Object value;
	private Object zone;

	/**
	 * @param type
	 *            1昵称，2性别，3地区，4签名，5生日
	 */
	public UpdateBaseInfoTask(int type, String key, Object value, Object zone) {
		this.type = type;
		this.key = key;
		this.value = value;
		this.zone = zone;
		message = new EventBus.EventMessage(401);
		message.success = false;
		message.id = type;
	}

	public void update() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "UpdateBaseInfo");
		params.put("uid", HSingApplication.getInstance().getUid() + "");
		params.put("token", HSingApplication.getInstance().getToken() + "");
		// Every value is sent as text, but the later casts need an Integer for type 2 and a String
		// for type 5. For type 3 the server gets value, while the local user and the event data
		// get zone.
		params.put(key, value.toString());

		HttpUtils.request(ApiConfig.webIndexUrl, "UpdateBaseInfo",
				HttpUtils.HttpMethod.POST, params, new HttpUtils.ResultCallback() {
					@Override
					public void onResult(int statusCode, final String response,
							int type, Object object) {
						ThreadPoolManager.getInstance().executeShort(
								new Runnable() {
									@Override
									public void run() {
										if (statusCode == 200) {
											// Reset before parsing, so a response_data of false is
											// reported as unsuccessful with no error flag set.
											message.success = false;
											try {
												JSONObject jsonObject = new JSONObject(
														response);
												if (jsonObject
														.getBoolean("response_data")) {
													message.success = true;
													message.data = value;
													UserInfo userInfo = UserInfoManager
															.getInstance()
															.getSelfUserInfo();
													// Qualified with UpdateBaseInfoTask.this because the
													// callback's own type parameter shadows the field.
													switch (UpdateBaseInfoTask.this.type) {
													case 1:
														userInfo.nick = value
																.toString();
														message.kind = 1;
														break;
													case 2:
														userInfo.sex = (Integer) value;
														message.kind = 2;
														break;
													case 3:
														userInfo.zone = (String) zone;
														message.data = zone;
														message.kind = 3;
														break;
													case 4:
														userInfo.sign = value.toString();
														message.kind = 4;
														break;
													case 5:
														userInfo.birthday = (String) value;
														// The constellation is derived again from the new
														// birthday, so the two fields stay consistent.
														userInfo.constellation = userInfo
																.getConstellationByBirthday(userInfo.birthday);
														message.kind = 5;
														break;

													default:
														break;
													}
													UserInfoManager.getInstance().updateUserInfo(
															userInfo);
													// 402 is posted before the 401 result, so listeners
													// for 402 see the already-saved user info first.
													EventBus.getInstance().post(
															new EventBus.EventMessage(402));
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
