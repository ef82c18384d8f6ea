/*
 * Sends several user-status and record queries to one web endpoint and turns each reply into an
 * EventBus message that it posts for listeners. Each request method builds a parameter map holding
 * the action and the current token, then passes itself as the callback along with an integer tag.
 * onResult switches on that tag to choose the reply type and the event id. Replies wrapped in
 * BaseResponse are parsed with Gson, while the contribution-list and car replies are read with
 * org.json. Callers share one instance from getInstance and get results only through posted
 * events.
 */
package com.quavovo.hsing.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.BaseResponse;
import com.quavovo.hsing.model.KolUserStatus;
import com.quavovo.hsing.model.LeftTaskBean;
import com.quavovo.hsing.model.RedEnvelopeUserRecordResponse;
import com.quavovo.hsing.model.RedEnvelopeUserSendedModel;
import com.quavovo.hsing.room.live.bean.LiveUserStatus;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserStatusRequester implements HttpUtils.ResultCallback {
	private Gson gson = new Gson();
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile UserStatusRequester sInstance;

	/**
	 * The second null check inside the lock keeps two threads that both saw null from each
	 * creating an instance.
	 */
	public static UserStatusRequester getInstance() {
		if (null == sInstance) {
			synchronized (UserStatusRequester.class) {
				if (null == sInstance) {
					sInstance = new UserStatusRequester();
				}
			}
		}

		return sInstance;
	}

	/**
	 * source is compared with 200 to separate a delivered reply from a failed request, resource is
	 * the tag given to HttpUtils.request, and object is the extra passed with it. A tag with no
	 * matching case posts nothing.
	 */
	@Override
	public void onResult(int source, String result, int resource, Object object) {
		// Declared outside the try so the catch block can still post the message that was already
		// built, marked as failed.
		EventBus.EventMessage message = null;
		try {
			switch (resource) {
				case 7: //直播用户状态
				{
					message = new EventBus.EventMessage(413);
					if (source == 200) {
						BaseResponse<LiveUserStatus> response = null;
						// The anonymous TypeToken subclass keeps the generic argument, which lets
						// Gson fill response_data as LiveUserStatus instead of a generic map.
						Type type = new TypeToken<BaseResponse<LiveUserStatus>>() {}.getType();

						response = gson.fromJson(result, type);

						// A null parse result counts as a failed request. An empty error string in
						// response_status means success, and response_data becomes the payload.
						// Otherwise the server's code and error text are copied into the message.
						// The other BaseResponse branches follow this same pattern.
						if (response == null) {
							message.success = false;
							message.failed = true;
						} else if (TextUtils.isEmpty(response.getResponse_status().getError())) {
							LiveUserStatus data = response.getResponse_data();
							message.success = true;
							message.data = data;
						} else {
							message.success = false;
							message.errorCode = response.getResponse_status().getCode();
							message.errorMessage = response.getResponse_status().getError();
						}

					} else {
						message.success = false;
						message.failed = true;
					}
					EventBus.getInstance().post(message);
				}
				break;
				case 1: //KOL用户状态
				{
					message = new EventBus.EventMessage(407);
					if (source == 200) {
						BaseResponse<KolUserStatus> response = null;
						Type type = new TypeToken<BaseResponse<KolUserStatus>>() {
						}.getType();

						response = gson.fromJson(result, type);
						if (response == null) {
							message.success = false;
							message.failed = true;
						} else if (TextUtils.isEmpty(response.getResponse_status().getError())) {
							KolUserStatus data = response.getResponse_data();
							message.success = true;
							message.data = data;
						} else {
							message.success = false;
							message.errorCode = response.getResponse_status().getCode();
							message.errorMessage = response.getResponse_status().getError();
						}

					} else {
						message.success = false;
						message.failed = true;
					}
					EventBus.getInstance().post(message);
				}
				break;
				case 2: //黑名单检查
				{
					message = new EventBus.EventMessage(408);
					// For the blacklist check, the extra is the user id from
					// requestBlackListCheck, so the listener can tell which user the result is
					// for.
					message.extra = object;
					if (source == 200) {
						BaseResponse<Boolean> response = null;
						Type type = new TypeToken<BaseResponse<Boolean>>() {
						}.getType();

						response = gson.fromJson(result, type);
						if (response == null) {
							message.success = false;
							message.failed = true;
						} else if (TextUtils.isEmpty(response.getResponse_status().getError())) {
							Boolean data = response.getResponse_data();
							message.success = true;
							message.data = data;
						} else {
							message.success = false;
							message.errorCode = response.getResponse_status().getCode();
							message.errorMessage = response.getResponse_status().getError();
						}

					} else {
						message.success = false;
						message.failed = true;
					}
					EventBus.getInstance().post(message);
				}
				break;
				case 3: //贡献榜
				{
					message = new EventBus.EventMessage(409);
					if (source == 200) {
						// A malformed body makes this constructor throw, and the catch block turns
						// that into a failed message.
						JSONObject json = new JSONObject(result);
						if (JsonResponseUtil.isSuccess(json)) {
							JSONObject data = JsonResponseUtil.getData(json);
							if (null != data) {
								data.getInt("count");
								// success is set only when both data and its list are present, and
								// the list array itself becomes the message data.
								JSONArray jsonArray = data.getJSONArray("list");
								if (null != jsonArray) {
									message.data = jsonArray;
									message.success = true;
								}
							}
						}

					} else {
						message.success = false;
						message.failed = true;
					}
					// extra is assigned only after parsing, so a message posted from the catch
					// block does not carry the user id.
					message.extra = object;
					EventBus.getInstance().post(message);
				}
				break;
				case 4: //用户座驾
				{
					message = new EventBus.EventMessage(410);
					if (source == 200) {
						JSONObject json = new JSONObject(result);
						if (JsonResponseUtil.isSuccess(json)) {
							// In this reply the data field is itself an array, not an object
							// wrapping a list.
							JSONArray jsonArray = JsonResponseUtil.getDataArray(json);
							if (null != jsonArray) {
								message.data = jsonArray;
								message.success = true;
							}
						}

					} else {
						message.success = false;
						message.failed = true;
					}
					message.extra = object;
					EventBus.getInstance().post(message);
				}
				break;
				case 5: //发红包记录
				{
					message = new EventBus.EventMessage(411);
					if (source == 200) {
						// The reply is parsed into a concrete class, so no TypeToken is needed.
						// Both red-envelope request methods use tag 5, so their replies share
						// event 411 and look the same to listeners.
						RedEnvelopeUserSendedModel response = gson.fromJson(result,  RedEnvelopeUserSendedModel.class);
						if (response == null) {
							message.success = false;
							message.failed = true;
						} else if (TextUtils.isEmpty(response.getResponse_status().getError())) {
							RedEnvelopeUserRecordResponse data = response.getResponse_data();
							message.success = true;
							message.data = data;
						} else {
							message.success = false;
							message.errorCode = response.getResponse_status().getCode();
							message.errorMessage = response.getResponse_status().getError();
						}
					} else {
						message.success = false;
						message.failed = true;
					}
					EventBus.getInstance().post(message);
				}
				break;
				case 6: //剩余任务
				{
					message = new EventBus.EventMessage(412);
					if (source == 200) {
						BaseResponse<LeftTaskBean> response = null;
						Type type = new TypeToken<BaseResponse<LeftTaskBean>>() {
						}.getType();

						response = gson.fromJson(result, type);
						if (response == null) {
							message.success = false;
							message.failed = true;
						} else if (TextUtils.isEmpty(response.getResponse_status().getError())) {
							LeftTaskBean data = response.getResponse_data();
							message.success = true;
							message.data = data;
						} else {
							message.success = false;
							message.errorCode = response.getResponse_status().getCode();
							message.errorMessage = response.getResponse_status().getError();
						}

					} else {
						message.success = false;
						message.failed = true;
					}
					EventBus.getInstance().post(message);
				}
				break;
				default:
					break;
			}
		} catch (Exception e) {
			// If an exception happens before any message exists, nothing is posted. Otherwise the
			// partly filled message is posted with failed set.
			if (message != null) {
				message.failed = true;
				EventBus.getInstance().post(message);
			}
		}
	}

	//黑名单检查
	public void requestBlackListCheck(int userId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("targetUid", userId);
		params.put("action", "CheckBlackList");
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		// Tag 2 routes the reply to the blacklist branch of onResult, and userId travels along as
		// its extra.
		HttpUtils.request(ApiConfig.webIndexUrl,
				"CheckBlackList", HttpUtils.HttpMethod.POST, params,
				this, 2, userId);
	}

	public void requestKolUserStats() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "kol.getKolUserStats");
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		// Sent as GET with tag 1 and no extra, so the posted KOL message does not identify a user.
		HttpUtils.request(ApiConfig.webIndexUrl,
				"kol.getKolUserStats", HttpUtils.HttpMethod.GET, params,
				this, 1, null);
	}

	public void requestLiveUserStatus(int userId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "Live.userstatus");
		// Here uid is sent as a string, while some other requests in this class send it as an int.
		params.put("uid", String.valueOf(HSingApplication.getInstance().getUid()));
		params.put("token", HSingApplication.getInstance().getToken());
		// The target user goes in "userid". The tag 7 reply posts event 413 with no extra, so the
		// message does not say which user it describes.
		params.put("userid", userId);
		HttpUtils.request(ApiConfig.webIndexUrl,
				"Live.userstatus", HttpUtils.HttpMethod.GET, params,
				this, 7, null);
	}

	public void requestContributeList(int userId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("peerUid", userId);
		params.put("action", "GetUserContributeList");
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		// Tag 3, with userId sent both as peerUid and as the callback extra.
		HttpUtils.request(ApiConfig.webIndexUrl,
				"GetUserContributeList", HttpUtils.HttpMethod.GET, params,
				this, 3, userId);
	}

	public void requestUserCars(int userId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "car.GetUserCars");
		// Here uid holds the target userId rather than the logged-in uid, while the token is still
		// the current user's.
		params.put("uid", userId);
		params.put("token", HSingApplication.getInstance().getToken());
		HttpUtils.request(ApiConfig.webIndexUrl,
				"car.GetUserCars", HttpUtils.HttpMethod.GET, params,
				this, 4, userId);
	}

	/**
	 * Same request as requestKolUserStats, with tag 1 and event 407.
	 */
	public void requestKolStatus() {
		requestKolUserStats();
	}

	/**
	 * Refreshing only fetches the left-task data, which uses tag 6 and posts event 412.
	 */
	public void refreshStatus() {
		requestLeftTask();
	}

	public void requestLeftTask() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "guide.getLeftTaskBean");
		params.put("uid", String.valueOf(HSingApplication.getInstance().getUid()));
		params.put("token", HSingApplication.getInstance().getToken());
		HttpUtils.request(ApiConfig.webIndexUrl,
				"guide.getLeftTaskBean", HttpUtils.HttpMethod.GET, params,
				this, 6, null);
	}

	//获取房间内的发红包记录
	public void requestRedEnvelopeSent( int rid) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "AnchorGiftPacket.GetAnchorSendList");
		params.put("uid", String.valueOf(HSingApplication.getInstance().getUid()));
		params.put("token", HSingApplication.getInstance().getToken());
		// Paging is fixed at the first 20 records, rtype is always 1, and rid selects the room.
		params.put("start", "0");
		params.put("num", "20");
		params.put("rtype", 1);
		params.put("rid", rid);
		HttpUtils.request(ApiConfig.webIndexUrl,
				"AnchorGiftPacket.GetAnchorSendList", HttpUtils.HttpMethod.POST, params,
				this, 5, null);
	}

	//获取发红包记录
	public void requestGiftPacketSent( int type){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "GiftPacket.UserSend");
		params.put("uid", String.valueOf(HSingApplication.getInstance().getUid()));
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("start", "0");
		params.put("num", "20");
		// type is passed through unchanged, with the same fixed first-20 paging as the room
		// variant.
		params.put("type", type);
		HttpUtils.request(ApiConfig.webIndexUrl,
				"GiftPacket.UserSend", HttpUtils.HttpMethod.POST, params,
				this, 5, null);
	}
}
