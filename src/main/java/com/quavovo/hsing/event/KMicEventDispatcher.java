/*
 * Takes one JSON room message at a time and passes its fields to every registered
 * RoomEventListener. handleMessage switches on the integer "method" field. It decodes that code's
 * fields with org.json getters, Gson or KMicItem's parsers, then calls one dispatch method. Each
 * dispatch method loops over the shared singleton listener queue and invokes one callback per
 * listener, on the calling thread and in queue order. Callback names do not follow the dispatch
 * names, so the call inside each loop is the real mapping. A JSONException is printed and dropped,
 * while an unlisted code throws out of handleMessage.
 */
package com.quavovo.hsing.event;

import JNI.pack.KMicJNI;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.quavovo.hsing.model.ArenaRound;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.RoomManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class KMicEventDispatcher {

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built object, so a
	 * thread that reads non-null can skip the lock.
	 */
	static volatile KMicEventDispatcher instance;
	/**
	 * Every dispatch method iterates this queue while add and remove may run on other threads.
	 * Iteration is weakly consistent: it never throws ConcurrentModificationException, but a
	 * listener added or removed mid-dispatch may or may not get that event.
	 */
	private ConcurrentLinkedQueue<RoomEventListener> listeners = new ConcurrentLinkedQueue<RoomEventListener>();
	/**
	 * One Gson instance decodes every nested user, list and round field in handleMessage; Gson
	 * instances are thread-safe, so sharing it across callers is fine.
	 */
	private Gson gson = new Gson();

	private KMicEventDispatcher() {
	}

	/**
	 * The second null check inside the lock stops two threads that both passed the first check
	 * from each creating an instance.
	 */
	public static KMicEventDispatcher getInstance() {
		if (instance == null)
			synchronized (KMicEventDispatcher.class) {
				if (instance == null) {
					instance = new KMicEventDispatcher();
				}
			}
		return instance;
	}

	/**
	 * Every dispatch method follows this pattern. A RuntimeException from one listener ends the
	 * loop, so listeners after it miss the event, and the exception propagates out of
	 * handleMessage uncaught.
	 */
	private void dispatchPairEvent(int uid, int opUid) {
		for (RoomEventListener listener : listeners) {
			if (listener != null)
				listener.onStateChanged(uid, opUid);
		}
	}

	public void removeListener(RoomEventListener listener) {
		this.listeners.remove(listener);
	}

	public void addListener(RoomEventListener listener) {
		if (listener == null)
			return;
		// Removing before adding keeps at most one entry per listener, matched by equals. It also
		// moves a re-added listener to the end of the delivery order; for example, with [A, B],
		// adding A again yields [B, A].
		this.listeners.remove(listener);
		this.listeners.add(listener);
	}

	void dispatchUid(int uid) {
		for (RoomEventListener listener : listeners)
			if (listener != null)
				listener.onMicOccupied(uid);
	}

	void dispatchRoundState(int timeLong, int reinSt, int reinTicks,
			ArrayList<Integer> players, ArrayList<KRoomUserInfo> playerUInfos,
			JSONObject propers) {
		for (RoomEventListener listener : listeners)
			if (listener != null)
				listener.onRoomUsersUpdated(timeLong, reinSt, reinTicks,
						players, playerUInfos, propers);
	}

	void dispatchRoundPropers(JSONObject propers) {
		for (RoomEventListener listener : listeners)
			if (listener != null)
				listener.onRoomInfoUpdated(propers);
	}

	void dispatchArenaPlayers(ArrayList<Integer> players,
			ArrayList<KRoomUserInfo> playerUInfos,
			ArrayList<ArenaRound> roundInfos, JSONObject propers) {
		for (RoomEventListener listener : listeners)
			if (listener != null)
				listener.onRoomSnapshot(players, playerUInfos, roundInfos,
						propers);
	}

	void dispatchSettlement(JSONObject propers) {
		for (RoomEventListener listener : listeners)
			if (listener != null)
				listener.onRawEvent(propers);
	}

	void dispatchItemPropers(int itemId, JSONObject propers) {
		for (RoomEventListener listener : listeners)
			if (listener != null)
				listener.onCommand(itemId, propers);
	}

	void dispatchItemUsers(int itemId, ArrayList<KRoomUserInfo> uinfos) {
		for (RoomEventListener listener : listeners)
			if (listener != null)
				listener.onUsersListed(itemId, uinfos);
	}

	void dispatchItemTotal(int itemId, int total, KRoomUserInfo uinfo) {
		for (RoomEventListener listener : listeners)
			if (listener != null)
				listener.onUserLeftMic(itemId, total, uinfo);
	}

	void dispatchItemResult(int itemId, int rescode, String desc) {
		for (RoomEventListener listener : listeners)
			if (listener != null)
				listener.onUserMessage(itemId, rescode, desc);
	}

	void dispatchReset() {
		for (RoomEventListener listener : listeners)
			if (listener != null)
				listener.onArenaEnd();
	}

	void dispatchContribution(int rescode, int self_score, int async_id,
			int total_score, List<KRoomUserInfo> contriUInfos,
			JSONObject propers) {
		for (RoomEventListener listener : listeners)
			if (listener != null)
				listener.onRoomSettingsChanged(rescode, self_score, async_id,
						total_score, contriUInfos, propers);
	}

	void dispatchReport(int timeLong, String report_data,
			KRoomUserInfo singerInfo, int watch_user, int opcode,
			KRoomUserInfo opuinfo, String reason, long server_time,
			int kroom_version, int video_mic) {
		for (RoomEventListener listener : listeners)
			if (listener != null)
				listener.onMicAssigned(timeLong, report_data, singerInfo,
						watch_user, opcode, opuinfo, reason, server_time,
						kroom_version, video_mic);
		// This runs only after every listener has returned, so a listener exception skips the
		// save. The save needs video_mic other than 1 and a non-empty report_data. For example,
		// propers {"video":1} skips it; a missing propers leaves video_mic at 0, so non-empty
		// reportData is saved.
		if (video_mic != 1 && !TextUtils.isEmpty(report_data))
			RoomManager.getInstance().saveVoiceRoom(report_data);
	}

	void dispatchMicItem(KMicItem mitem, int itemId) {
		for (RoomEventListener listener : listeners)
			if (listener != null)
				listener.onMicItemChanged(mitem, itemId);
	}

	void dispatchOpcodeReason(int opcode, String opuinfo) {
		for (RoomEventListener listener : listeners)
			if (listener != null)
				listener.onNotice(opcode, opuinfo);
	}

	void dispatchMode(int mode) {
		for (RoomEventListener listener : listeners)
			if (listener != null)
				listener.onKicked(mode);
	}

	void dispatchItemOrder(int itemId, int order, int itemUid, KRoomUserInfo fromUInfo) {
		for (RoomEventListener listener : listeners)
			if (listener != null)
				listener.onUserJoinedMic(itemId, order, itemUid, fromUInfo);
	}

	void dispatchPKList(int st, ArrayList<KMicItem> mics,
			ArrayList<KRoomUserInfo> users1, ArrayList<KRoomUserInfo> users2) {
		for (RoomEventListener listener : listeners)
			if (listener != null)
				listener.onMicsReset(st, mics, users1, users2);
	}

	void dispatchNextPKList(int st, ArrayList<KMicItem> mics,
			ArrayList<KMicItem> nmics) {
		for (RoomEventListener listener : listeners)
			if (listener != null)
				listener.onMicListUpdated(st, mics, nmics);
	}

	void dispatchCharm(long charm, long total, int crank) {
		for (RoomEventListener listener : listeners)
			if (listener != null)
				listener.onArenaUpdate(charm, total, crank);
	}

	void dispatchMicStart(int micId) {
		// Each mic start makes a native getPKStatus call just to build this log line, before any
		// listener runs.
		Log.i("TEST", "getPKStatus onStartMic " + KMicJNI.getPKStatus());
		for (RoomEventListener listener : listeners)
			if (listener != null)
				listener.onMicLocked(micId);
	}

	void dispatchMicStop(int micId) {
		for (RoomEventListener listener : listeners)
			if (listener != null)
				listener.onRoomClosed(micId);
	}

	void dispatchTimeChange(int itemId, int time, int start, int charm, long totalCharm, int charmRank) {
		// As in dispatchMicStart, a native status query is made and logged on every call, ahead of
		// the listeners.
		Log.i("TEST", "getPKStatus onTimeChange " + KMicJNI.getPKStatus());
		for (RoomEventListener listener : listeners)
			if (listener != null)
				listener.onScoreUpdated(itemId, time, start, charm, totalCharm, charmRank);
	}

	void dispatchUidLeave(int uid) {
		for (RoomEventListener listener : listeners)
			if (listener != null)
				listener.onSeatChanged(uid);
	}

	public void handleMessage(JSONObject jo) {
		try {
			// get* fields are required: if one is missing, the JSONException aborts the whole
			// message and no listener is called. opt* fields fall back to 0, "" or null instead.
			switch (jo.getInt("method")) {
			case 705:
				// fromUInfo is read with getString, so a 705 message without it dispatches
				// nothing.
				dispatchItemOrder(jo.getInt("itemId"), jo.getInt("order"),
						jo.getInt("itemUid"), gson.fromJson(jo.getString("fromUInfo"),
								KRoomUserInfo.class));
				break;
			case 603:
				dispatchUidLeave(jo.getInt("uid"));
				break;
			case 732:
				// optInt yields 0 when uid is absent, so listeners receive uid 0 rather than no
				// event.
				dispatchUid(jo.optInt("uid"));
				break;
			case 733:
				dispatchPairEvent(jo.optInt("uid"), jo.optInt("opuid"));
				break;
			case 728:
				// Values land by position: state becomes timeLong, round becomes reinSt and
				// total_round becomes reinTicks. Gson builds an ArrayList for a List type token,
				// which matches the ArrayList parameters.
				dispatchRoundState(jo.optInt("state"), jo.optInt("round"),
						jo.optInt("total_round"),
						gson.<ArrayList<Integer>> fromJson(jo.optString("players"),
								new com.google.gson.reflect.TypeToken<List<Integer>>() {
								}.getType()),
						gson.<ArrayList<KRoomUserInfo>> fromJson(jo.optString("playerUInfos"),
										new com.google.gson.reflect.TypeToken<List<KRoomUserInfo>>() {
										}.getType()),
						jo.optJSONObject("propers"));
				break;
			case 729:
				dispatchRoundPropers(jo.optJSONObject("propers"));
				break;
			case 730:
				dispatchSettlement(jo.optJSONObject("propers"));
				break;
			case 731:
				// Four fields are decoded independently; a malformed list string makes Gson throw
				// its own unchecked exception, which the JSONException handler does not catch.
				dispatchArenaPlayers(gson.<ArrayList<Integer>> fromJson(
						jo.optString("players"),
						new com.google.gson.reflect.TypeToken<List<Integer>>() {
						}.getType()),
						gson.<ArrayList<KRoomUserInfo>> fromJson(jo.optString("playerUInfos"),
								new com.google.gson.reflect.TypeToken<List<KRoomUserInfo>>() {
								}.getType()), gson.<ArrayList<ArenaRound>> fromJson(
								jo.optString("roundInfos"),
								new com.google.gson.reflect.TypeToken<List<ArenaRound>>() {
								}.getType()), jo.optJSONObject("propers"));
				break;
			case 735:
				dispatchItemPropers(jo.optInt("itemId"),
						jo.optJSONObject("propers"));
				break;
			case 734:
				dispatchItemUsers(
						jo.optInt("itemId"),
						gson.<ArrayList<KRoomUserInfo>> fromJson(jo.optString("uinfos"),
								new com.google.gson.reflect.TypeToken<List<KRoomUserInfo>>() {
								}.getType()));
				break;
			case 736:
				// uinfo is required through getString, unlike the optional itemId and total.
				dispatchItemTotal(jo.optInt("itemId"), jo.optInt("total"),
						gson.fromJson(jo.getString("uinfo"), KRoomUserInfo.class));
				break;
			case 737:
				dispatchItemResult(jo.optInt("itemId"), jo.optInt("rescode"),
						jo.optString("msg"));
				break;
			case 708:
				dispatchReset();
				break;
			case 738:
				// Values land by position: result becomes rescode, uid becomes self_score, itemId
				// becomes async_id and score becomes total_score.
				dispatchContribution(jo.optInt("result"), jo.optInt("uid"),
						jo.optInt("itemId"), jo.optInt("score"),
						gson.<ArrayList<KRoomUserInfo>> fromJson(jo.optString("contriUInfos"),
								new com.google.gson.reflect.TypeToken<List<KRoomUserInfo>>() {
								}.getType()), jo.optJSONObject("propers"));
				break;
			case 709:
				// timelong, watch_user and video come from the nested propers object and stay 0
				// when it is absent.
				JSONObject jr = jo.optJSONObject("propers");
				long timelong = 0;
				int watch_user = 0, video_mic = 0;
				if (jr != null) {
					timelong = jr.optLong("timelong");
					watch_user = jr.optInt("watch_user");
					video_mic = jr.optInt("video");
				}
				// Values land by position: itemId becomes timeLong, charm becomes watch_user, and
				// sname becomes reason. The propers timelong becomes server_time, watch_user
				// becomes kroom_version and video becomes video_mic. singerInfo and opUInfo are
				// required.
				dispatchReport(jo.optInt("itemId"),
						jo.optString("reportData"), gson.fromJson(jo.getString("singerInfo"),
								KRoomUserInfo.class), jo.optInt("charm"),
						jo.optInt("opcode"), gson.fromJson(jo.getString("opUInfo"),
								KRoomUserInfo.class), jo.optString("sname"),
						timelong, watch_user, video_mic);
				break;
			case 710:
				dispatchOpcodeReason(jo.getInt("opcode"),
						jo.optString("reason"));
				break;
			case 701:
				// Both kMicItem and order are required; the item string is parsed by
				// KMicItem.praseFromJson before dispatch.
				dispatchMicItem(KMicItem.praseFromJson(jo
						.getString("kMicItem")), jo.getInt("order"));
				break;
			case 700:
				dispatchMode(jo.getInt("mode"));
				break;
			case 711:
				// pklist is optional; a missing key passes "" to praseListFromJson.
				ArrayList<KMicItem> mics = KMicItem.praseListFromJson(jo
						.optString("pklist"));
				ArrayList<KRoomUserInfo> users1 = gson.fromJson(
						jo.optString("users1"),
						new com.google.gson.reflect.TypeToken<List<KRoomUserInfo>>() {
						}.getType());
				ArrayList<KRoomUserInfo> users2 = gson.fromJson(
						jo.optString("users2"),
						new com.google.gson.reflect.TypeToken<List<KRoomUserInfo>>() {
						}.getType());
				dispatchPKList(jo.optInt("st"), mics, users1, users2);
				break;
			case 712:
				ArrayList<KMicItem> bmics = KMicItem.praseListFromJson(jo
						.optString("pklist"));
				ArrayList<KMicItem> nmics = KMicItem.praseListFromJson(jo
						.optString("next_pklist"));
				dispatchNextPKList(jo.optInt("st"), bmics, nmics);
				break;
			case 703:
				// All three fields are required; charm and total_charm are read as long,
				// charm_rank as int.
				dispatchCharm(jo.getLong("charm"), jo.getLong("total_charm"),
						jo.getInt("charm_rank"));
				break;
			case 706:
				dispatchMicStart(jo.getInt("micId"));
				break;
			case 707:
				dispatchMicStop(jo.getInt("micId"));
				break;
			case 704:
				// The four propers values default to 0 when propers is absent, while itemId and
				// time stay required.
				long totalCharm = 0;
				int start = 0, charm = 0, charmRank = 0;
				JSONObject jp = jo.optJSONObject("propers");
				if (jp != null) {
					start = jp.optInt("start");
					charm = jp.optInt("charm");
					totalCharm = jp.optLong("total_charm");
					charmRank = jp.optInt("charm_rank");
				}
				dispatchTimeChange(jo.getInt("itemId"), jo.getInt("time"), start,
						charm, totalCharm, charmRank);
				break;
			default:
				// An unlisted method code throws an unchecked exception, which the JSONException
				// handler does not catch, so it reaches the caller.
				throw new RuntimeException("xxx");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
