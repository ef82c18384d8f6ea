/*
 * Sends room-related HTTP requests and turns their JSON replies into room, song, country and tag
 * objects for the rest of the app. Each request method builds a parameter map with the current uid
 * and token, then calls HttpUtils.request with this as the callback, a numeric operator id and an
 * optional per-request value. onResult switches on that operator id, parses the reply, and either
 * calls the registered RoomListeners or posts an EventBus message carrying that value back. Two
 * list replies are parsed on a ThreadPoolManager worker and written to CacheStore, which
 * loadCachedRooms later reads back through the same parsers. The class also keeps a 60-second
 * countdown based on startTime.
 */
package com.quavovo.hsing.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valtemex.hsing.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.db.RecentRoomStore;
import com.quavovo.hsing.db.SongDao;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Country;
import com.quavovo.hsing.model.HotCountry;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.RadioLiveTag;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.room.kroom.bean.KRoomDynamicConfig;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.views.CustomToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance obtained through getInstance; it acts as the HttpUtils callback for
 * every request it sends, and as a Handler callback.
 */
public class RoomManager implements HttpUtils.ResultCallback, Handler.Callback {
    /**
     * Listeners registered through addListener, held without duplicates; onResult calls them for
     * operator ids 1, 4, 5, 6, 7, 8, 9 and 12, while the other ids post EventBus messages instead.
     */
    private ArrayList<RoomListener> listeners = new ArrayList<>();
    /**
     * Epoch milliseconds at which the 60-second countdown began; setStartTime back-dates it so
     * that getRemainingSeconds reports the seconds it was given.
     */
    private long startTime;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static RoomManager instance;

    private RoomManager() {
        // Handler(Callback) binds to the Looper of the calling thread and throws if that thread
        // has none, so the first getInstance call must come from a thread with a Looper.
        Handler handler = new Handler(this);
    }

    /**
     * Removes the first entry whose rid equals room's rid and refreshes that room's user count in
     * RecentRoomStore, so each recent room is updated at most once per parse. Later entries with
     * the same rid are left in place. getUsers is narrowed to int before it is stored.
     */
    private void removeDuplicateRoom(ArrayList<KRoom> arrayList, KRoom room) {
        for (int i = 0; i < arrayList.size(); i++) {
            KRoom roomRecom = arrayList.get(i);
            if (room.getRid() == roomRecom.getRid()) {
                arrayList.remove(i);
                RecentRoomStore.getInstance().updateUsers(room.getRid(), (int) room.getUsers());
                break;
            }
        }
    }

    /**
     * Returns 60 minus the whole seconds elapsed since startTime; the cast truncates toward zero.
     * Example: startTime 15,500 ms ago gives 15.5, then 15, then 45. The result falls below zero
     * after 61 seconds and exceeds 60 if startTime lies in the future, so callers clamp or compare
     * it.
     */
    private int getRemainingSeconds() {
        long currentTime = System.currentTimeMillis();
        int remainingSeconds = 60 - (int)((currentTime - startTime) / 1000f);

        return remainingSeconds;
    }

    /**
     * The null check is repeated inside the synchronized block so that two threads racing past the
     * first check cannot both construct an instance.
     */
    public static RoomManager getInstance() {
        if (instance == null) {
            synchronized (RoomManager.class) {
                if (instance == null) {
                    instance = new RoomManager();
                }
            }
        }
        return instance;
    }

    /**
     * Rooms from "creator" go to myCreateRooms, and rooms from "manager", "focus" and "live" are
     * appended to myFocusRooms in that order, so the second list mixes managed, followed and live
     * rooms. rootJobj and its "creator" and "manager" arrays must be present, because length() is
     * called on them directly. "focus" and "live" may be absent. A malformed element throws
     * JSONException to the caller, which drops the whole reply.
     */
    private void parseRoomGroups(ArrayList<KRoom> myCreateRooms, ArrayList<KRoom> myFocusRooms, JSONObject rootJobj) throws JSONException {
        KRoom room;

        JSONArray myCreate = rootJobj.optJSONArray("creator");
        JSONArray myManager = rootJobj.optJSONArray("manager");
        JSONArray focusArray = rootJobj.optJSONArray("focus");
        int size = myCreate.length();
        int sizeManager = myManager.length();


        for (int i = 0; i < size; i++) {
            room = KRoom.parseToKRoom(myCreate.getJSONObject(i));
            myCreateRooms.add(room);
        }
        for (int i = 0; i < sizeManager; i++) {
            room = KRoom.parseToKRoom(myManager.getJSONObject(i));
            myFocusRooms.add(room);
        }
        if (focusArray != null) {
            sizeManager = focusArray.length();
            for (int i = 0; i < sizeManager; i++) {
                room = KRoom.parseToKRoom(focusArray.getJSONObject(i));
                myFocusRooms.add(room);
            }
        }
        if (rootJobj.has("live")) {
            // getJSONArray throws when "live" exists but is not an array; the exception leaves
            // this method and aborts parsing for the caller.
            JSONArray live = rootJobj.getJSONArray("live");
            sizeManager = live.length();
            for (int i = 0; i < sizeManager; i++) {
                room = KRoom.parseToKRoom(live.getJSONObject(i));
                myFocusRooms.add(room);
            }
        }
    }

    /**
     * Expects the body to be a top-level JSON array rather than the usual response envelope. Each
     * element is parsed on its own, so one bad element is logged and skipped without losing the
     * others. Rooms are appended to roomList, which is returned as the same object. Up to three
     * recent rooms are loaded so that the current user counts of matching rooms can be written
     * back to RecentRoomStore.
     */
    private ArrayList<KRoom> parseRoomList(String result, ArrayList<KRoom> roomList) throws JSONException {
        JSONArray array = new JSONArray(result);
        int size = array.length();
        KRoom room;
        ArrayList<KRoom> recentRooms = RecentRoomStore.getInstance().queryRecent(3, null);
        for (int i = 0; i < size; i++) {
            try {
                JSONObject obj = array.getJSONObject(i);
                room = KRoom.parseToKRoom(obj);
                roomList.add(room);
                for (int j = 0; j < recentRooms.size(); j++) {
                    KRoom mRoom = recentRooms.get(j);
                    if (room.getRid() == mRoom.getRid()) {
                        // Dropping the matched recent room from the local copy stops a later
                        // duplicate in the reply from updating the same room again.
                        recentRooms.remove(j);
                        RecentRoomStore.getInstance().updateUsers(room.getRid(), (int) room.getUsers());
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return roomList;
    }

    /**
     * Throws JSONException when the envelope reports failure or has no "rlist"; callers treat the
     * throw as a failed load. Otherwise it fills recomRooms and returns true exactly when the data
     * field "finish" equals 1. Callers carry that value as showMoreBtn. Like parseRoomList, it
     * refreshes user counts for up to six recent rooms that appear in the reply.
     */
    private boolean parseRecomRooms(String result, ArrayList<KRoom> recomRooms) throws JSONException {
        JSONObject json = new JSONObject(result);
        boolean success = ResponseParser.isSuccess(json);
        if (!success) {
            throw new JSONException("response not successful");
        }
        JSONObject data = ResponseParser.getResponseData(json);
        JSONArray rlist = data.optJSONArray("rlist");
        JSONArray jsonArray = data.optJSONArray("dynamic_recom");
        ArrayList<KRoom> dynamicList = new ArrayList<KRoom>();
        ArrayList<KRoom> recentRooms = RecentRoomStore.getInstance().queryRecent(6, null);
        // optInt returns 0 when "finish" is absent, which yields false.
        int finish = data.optInt("finish");
        boolean showMoreBtn = finish == 1;
        if (rlist == null) {
            throw new JSONException("rlist missing");
        }
        KRoom room;
        int size = rlist.length();
        // As in parseRoomList, a single malformed rlist element is logged and skipped instead of
        // failing the whole reply.
        for (int i = 0; i < size; i++) {
            try {
                JSONObject obj = rlist.getJSONObject(i);
                room = KRoom.parseToKRoom(obj);
                recomRooms.add(room);
                removeDuplicateRoom(recentRooms, room);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        int mySize = recomRooms.size();
        // Dynamic rooms are only mixed in when "dynamic_recom" exists and rlist produced at least
        // four rooms, which matches the insertion index 4 used below.
        if (jsonArray != null && mySize >= 4) {
            size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                try {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    room = KRoom.parseToKRoom(obj);
                    dynamicList.add(room);
                    removeDuplicateRoom(recentRooms, room);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // With fewer than two dynamic rooms, nothing is inserted and recomRooms keeps only the
            // rlist rooms.
            if (dynamicList.size() < 2) {
                return showMoreBtn;
            }
            // removeAll uses KRoom.equals to drop rlist entries matching any dynamic room before
            // the chosen ones are inserted.
            recomRooms.removeAll(dynamicList);

            // put two random dynamic rooms at positions 4 and 5
            Random random = new Random();
            // Each pick is removed from dynamicList, so the second pick is a different room.
            // Example: with three dynamic rooms, the first index is drawn from 0 to 2 and the
            // second from 0 to 1. At least one room is always left for the second draw because the
            // list started with two or more.
            int idx = random.nextInt(dynamicList.size());
            recomRooms.add(4, dynamicList.remove(idx));
            idx = random.nextInt(dynamicList.size());
            recomRooms.add(5, dynamicList.remove(idx));
        }

        return showMoreBtn;
    }

    /**
     * Operator 9: the reply is handled in onResult, which parses both the "ktv" and "radio" groups
     * whatever type was sent, and passes four lists to onRoomListsLoaded.
     */
    public void requestMyRooms(boolean needRadio) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "KTV.GetMyRoom2");
        params.put("type", needRadio ? "radio" : "ktv");
        HttpUtils.request(ApiConfig.webIndexUrl, "KTV.GetMyRoom2", HttpUtils.HttpMethod.GET, params, this, 9, null);
    }

    /**
     * Operator 24: rid comes back as requestData on event 6144, so subscribers can match the room
     * data to the room they asked about.
     */
    public void requestRoomInfo(int rid) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "KTV.RoomInfo");
        params.put("rid", rid);
        HttpUtils.request(ApiConfig.webIndexUrl, "KTV.RoomInfo", HttpUtils.HttpMethod.GET, params, this, 24, rid);
    }

    /**
     * Operator 10: the reply is posted as event 6901 with a list of RadioLiveTag, or null on
     * failure.
     */
    public void requestLiveTags() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "Radio.LiveTag");
        HttpUtils.request(ApiConfig.webIndexUrl, "Radio.LiveTag", HttpUtils.HttpMethod.GET, params, this, 10, null);
    }

    /**
     * contains uses equals, so registering the same listener twice keeps only one entry and the
     * listener is called once per reply.
     */
    public void addListener(RoomListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Only sends a report keyed "radio_room" or "ktv_room" with roomType as its value; nothing is
     * stored locally here.
     */
    public void saveLastRoom(String roomType, boolean needRadio) {
        ReportUtil.sendReport(needRadio ? "radio_room" : "ktv_room", roomType);
    }

    public void saveVoiceRoom(String data) {
        ReportUtil.sendReport("ktv_voice", data);
    }

    /**
     * The break right after remove is what keeps the for-each loop from touching its iterator
     * again after the list has changed, which would throw ConcurrentModificationException.
     */
    public void removeListener(RoomListener listener) {
        for (RoomListener roomListener : listeners) {
            if (roomListener.equals(listener)) {
                listeners.remove(roomListener);
                break;
            }
        }
    }

    /**
     * isGlobal takes precedence: type is "all" whenever it is true, and otherwise "radio" or "ktv"
     * depending on isLive. Operator 4 passes key back as data, and onResult turns it into the
     * numeric tag given to onRecomRoomsLoaded.
     */
    public void searchRooms(String key, boolean isGlobal, boolean isLive) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "KTV.SearchRoom2");
        params.put("query", key);
        params.put("type", isGlobal ? "all":isLive ? "radio" : "ktv");
        HttpUtils.request(ApiConfig.webIndexUrl, "KTV.SearchRoom2", HttpUtils.HttpMethod.GET, params, this, 4, key);
    }

    /**
     * seconds is the number of seconds still remaining. startTime is moved back by the elapsed
     * part of the minute, so getRemainingSeconds later returns seconds. Example: 45 moves
     * startTime back 15,000 ms, and getRemainingSeconds then yields 45. The product is computed in
     * long arithmetic because seconds is a long.
     */
    public void setStartTime(long seconds) {
        startTime = System.currentTimeMillis() - (60 - seconds) * 1000;
    }

    /**
     * Operator 19: rid comes back as requestData on event 6136.
     */
    public void unfocusRoom(int rid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "KTV.unFocusRoom");
        params.put("rid", rid);
        HttpUtils.request(ApiConfig.webIndexUrl, "KTV.unFocusRoom", HttpUtils.HttpMethod.GET, params, this, 19, rid);
    }

    /**
     * A false argument requests the KTV gift list and a true argument requests the radio gift
     * list, both through GiftManager with false.
     */
    public void setLiveEnabled(boolean isKroom) {
        if (!isKroom) {
            GiftManager.getInstance().requestKtvGiftList(false);
        } else {
            GiftManager.getInstance().requestRadioGiftList(false);
        }
    }

    /**
     * The picture is attached only when the file is non-null and exists, so a missing file still
     * sends the request without "pic". The action switches between the Radio and KTV variants.
     * Operator 8 reports back through onRoomPicUpdated.
     */
    public void updateRoomPic(int roomId, File file, boolean needRadio) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("rid", roomId);
        if (file != null && file.exists()) {
            params.put("pic", file);
        }
        String action = needRadio ? "Radio.UpdateRoomPic" : "KTV.UpdateRoomPic";
        params.put("action", action);
        HttpUtils.request(ApiConfig.webIndexUrl, action, HttpUtils.HttpMethod.POST, params, this, 8, null);
    }

    /**
     * status is the HTTP status and only 200 is parsed. operatorId is the id the request method
     * passed to HttpUtils, and data is that method's last argument, whose type depends on the
     * case: a Boolean for 1 and 28, a String for 4, a Bundle for 7 and 12, an Integer for 3, 17,
     * 18, 19, 23 and 24, and a KRoom for 27. success, message and code start out false, empty and
     * 0 for every call.
     */
    @Override
    public void onResult(final int status, final String result, final int operatorId, final Object data) {
        boolean success = false;
        String message = "";
        int code = 0;
        switch (operatorId) {
            // Operator 1 comes from createRoom; data holds the Boolean radioMode.
            case 1:
                KRoom room = null;
                if (status == 200) {
                    try {
                        JSONObject json = new JSONObject(result);
                        success = ResponseParser.isSuccess(json);
                        code = ResponseParser.getCode(json);
                        message = ResponseParser.getMessage(json);
                        if (json.has("response_data")) {
                            JSONObject responses_data = json.getJSONObject("response_data");
                            if (responses_data.has("rinfo")) {
                                room = KRoom.parseToKRoom(responses_data.getJSONObject("rinfo"));
                                // The reply's roles are replaced by one entry with role "500" for
                                // the current uid. Case 21 treats that pair as ownership, so the
                                // new room counts as the user's own.
                                List<KRoom.RolesBean> roles = new ArrayList<>();
                                KRoom.RolesBean rolesBean = new KRoom.RolesBean();
                                rolesBean.setRole(String.valueOf(500));
                                rolesBean.setUid(String.valueOf(HSingApplication.getInstance().getUid()));
                                roles.add(rolesBean);
                                room.setRoles(roles);
                            }
                            // The cast unboxes the radioMode Boolean passed by createRoom; a radio
                            // room has its room type set to "radio" here.
                            if ((boolean)data && room != null) {
                                room.setRoom_type("radio");
                            }
                            int cost = responses_data.optInt("cost");
                            if (cost > 0) {
                                // A positive "cost" is formatted into the toast text; Locale.US
                                // keeps the number in ASCII digits.
                                CustomToast.show(HSingApplication.getInstance(), String.format(Locale.US, HSingApplication.getResString(R.string.create_kroom_toast), cost));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Listeners are called even on failure, with room null when the status was not 200
                // or "rinfo" was missing.
                for (RoomListener listener : listeners) {
                    listener.onRoomCreated(success, message, room);
                }
                break;

            // Operator 3 is the hot talk room list (tag 2 in requestLiveRooms). Its body is parsed
            // on a ThreadPoolManager worker and posted as event 6142, the same id case 23 uses, so
            // subscribers tell them apart by arg.
            case 3:
                ThreadPoolManager.getInstance().executeShort(new Runnable() {
                    @Override
                    public void run() {
                        final EventBus.EventMessage msg = new EventBus.EventMessage(6142);
                        ArrayList<KRoom> roomList = null;
                        if (status == 200) {
                            try {
                                // The cache is written only after parseRoomList returns, so a body
                                // that fails to parse never reaches the cache; enableCache is
                                // skipped in that case as well.
                                CacheStore.disableCache("hot_talk_room_file");
                                roomList = new ArrayList<>();
                                parseRoomList(result, roomList);
                                msg.success = true;
                                CacheStore.writeCache("hot_talk_room_file", result);
                                CacheStore.enableCache("hot_talk_room_file");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // arg echoes the tag 2 that requestLiveRooms passed as data. payload is
                        // null when the status was not 200.
                        msg.arg = data;
                        msg.payload = roomList;
                        msg.extraPayload = true;
                        EventBus.getInstance().post(msg);
                    }
                });
                break;
            // Search results from operator 4. roomList is null for a non-200 status, and an empty
            // list when the reply is unsuccessful or has no array.
            case 4:
                ArrayList<KRoom> roomList = null;
                if (status == 200) {
                    roomList = new ArrayList<>();
                    try {
                        JSONObject json = new JSONObject(result);
                        success = ResponseParser.isSuccess(json);
                        if (success) {
                            JSONArray array = ResponseParser.getResponseArray(json);
                            if (array != null) {
                                JSONObject obj;
                                for (int i = 0; i < array.length(); i++) {
                                    obj = array.getJSONObject(i);
                                    if (obj != null) {
                                        roomList.add(KRoom.parseToKRoom(obj));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                int tag = 0;
                try {
                    // data is the search text from searchRooms. A numeric text becomes the tag,
                    // for example "123" gives 123. Any other text throws, and tag stays 0, for
                    // example "abc".
                    tag = Integer.valueOf((String) data);
                } catch (Exception ignored) {
                }
                // An indexed loop is used here. A listener that removes itself during the callback
                // therefore does not trigger ConcurrentModificationException, although the next
                // listener can then be skipped.
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onRecomRoomsLoaded(success, tag, roomList);
                }
                break;
            // Operator 5 reports only the success flag and the envelope code to
            // onFreeBarrageChecked.
            case 5:
                success = false;
                if (status == 200) {
                    try {

                        JSONObject json = new JSONObject(result);
                        code = ResponseParser.getCode(json);
                        success = ResponseParser.isSuccess(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                for (RoomListener listener : listeners) {
                    listener.onFreeBarrageChecked(success, code);
                }
                break;
            // Operator 7 is the hot music page from requestHotMusic, and operator 12 is the
            // background music page from requestBgMusic; they share one parser.
            case 7:
            case 12:
                ArrayList<Song> songList = null;
                if (status == 200) {
                    // Local songs are queried with the same background-music flag as the request,
                    // so download state is compared against the matching local set.
                    ArrayList<Song> downloade_song = SongDao.getInstance().queryByBgm(
                            operatorId == 12);
                    try {
                        JSONObject json = new JSONObject(result);
                        success = ResponseParser.isSuccess(json);
                        if (success) {
                            songList = new ArrayList<>();
                            JSONObject response_data = json.getJSONObject("response_data");
                            JSONArray array = response_data.getJSONArray("list");
                            JSONObject obj;
                            int song_count = array.length();
                            for (int i = 0; i < song_count; i++) {
                                obj = array.getJSONObject(i);
                                Song song = Song.parseToSong(obj);
                                // Every song starts as not downloaded (0), and the loop below sets
                                // 1 when its song id matches a local song.
                                song.setDownloadState(0);
                                song.isBgm = operatorId == 12;
                                songList.add(song);
                            }

                            int downloaded_song_count = songList.size();
                            int local_song_count = downloade_song.size();
                            // For each song the inner loop stops at the first local match. With
                            // the 20-song pages requested, the work is at most 20 times the local
                            // count.
                            for (int i = 0; i < downloaded_song_count; i++) {
                                for (int j = 0; j < local_song_count; j++) {
                                    if (songList.get(i).getSongId() == downloade_song
                                            .get(j).getSongId()) {
                                        songList.get(i).setDownloadState(1);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // data is the Bundle built by requestHotMusic or requestBgMusic. Its "start" and
                // "type" values go back to the listener so the page can be placed; songList is
                // null unless the reply succeeded.
                Bundle extra = (Bundle) data;
                int start = extra.getInt("start");
                int action = extra.getInt("type");
                for (RoomListener listener : listeners) {
                    listener.onBgMusicLoaded(success, songList, start, action);
                }
                break;
            // Operator 6 reports the "limited" value, which defaults to 0 when absent. A parse
            // error forces success back to false, so limit_status is 0 whenever success is false.
            case 6:
                success = false;
                int limit_status = 0;
                if (status == 200) {
                    try {
                        JSONObject json = new JSONObject(result);
                        success = ResponseParser.isSuccess(json);
                        if (success) {
                            JSONObject responses_data = ResponseParser.getResponseData(json);
                            limit_status = responses_data.optInt("limited");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        success = false;
                    }
                }

                for (RoomListener listener : listeners) {
                    listener.onLimitChecked(success, limit_status);
                }
                break;
            // Operator 8 always passes a non-null KRoom. Only pic_url and rid are filled, each
            // only when present in response_data.
            case 8:
                success = false;
                code = 0;
                KRoom newRoom = new KRoom();
                if (status == 200) {
                    try {
                        JSONObject json = new JSONObject(result);
                        success = ResponseParser.isSuccess(json);
                        // success is read before response_data. A reply without response_data
                        // therefore keeps the success flag already read, and the room stays empty.
                        JSONObject obj = json.getJSONObject("response_data");
                        code = ResponseParser.getCode(json);
                        if (obj.has("pic_url")) {
                            newRoom.setPic_url(obj.getString("pic_url"));
                        }
                        if (obj.has("rid")) {
                            // getString also returns numeric JSON values as text, so rid may
                            // arrive as either a string or a number before Integer.valueOf
                            // converts it.
                            newRoom.setRid(Integer.valueOf(obj.getString("rid")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                for (RoomListener listener : listeners) {
                    listener.onRoomPicUpdated(success, code, newRoom);
                }
                break;
            // Operator 9 notifies listeners only for status 200; other statuses produce no
            // callback at all. On an unsuccessful reply all four lists are null.
            case 9:
                if (status == 200) {
                    ArrayList<KRoom> myKtvCreateRooms = null;
                    ArrayList<KRoom> myKtvFocusRooms = null;
                    ArrayList<KRoom> myRadioCreateRooms = null;
                    ArrayList<KRoom> myRadioFocusRooms = null;
                    try {
                        JSONObject json = new JSONObject(result);
                        success = ResponseParser.isSuccess(json);
                        if (success) {
                            json = json.getJSONObject("response_data");
                            myKtvCreateRooms = new ArrayList<>();
                            myKtvFocusRooms = new ArrayList<>();

                            // The "ktv" and "radio" objects are parsed the same way into separate
                            // create and focus lists; see parseRoomGroups for which arrays land in
                            // which list.
                            JSONObject ktvJobj = json.optJSONObject("ktv");
                            parseRoomGroups(myKtvCreateRooms, myKtvFocusRooms, ktvJobj);
                            myRadioCreateRooms = new ArrayList<>();
                            myRadioFocusRooms = new ArrayList<>();
                            JSONObject radioJobj = json.optJSONObject("radio");
                            parseRoomGroups(myRadioCreateRooms, myRadioFocusRooms, radioJobj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    for (RoomListener listener : listeners) {
                        listener.onRoomListsLoaded(success, myKtvCreateRooms, myKtvFocusRooms, myRadioCreateRooms, myRadioFocusRooms);
                    }
                }
                break;
            // Operator 10 separates two failures: parseFailed for an unreadable body and
            // requestFailed for a non-200 status. payload stays null unless the reply succeeded
            // with an array.
            case 10:
                EventBus.EventMessage tagMsg = new EventBus.EventMessage(6901);
                ArrayList<RadioLiveTag> list = null;
                if (status == 200) {
                    try {
                        JSONObject json = new JSONObject(result);
                        tagMsg.code = ResponseParser.getCode(json);
                        tagMsg.errorMessage = ResponseParser.getMessage(json);
                        success = ResponseParser.isSuccess(json);
                        if (success) {
                            JSONArray array = json.optJSONArray("response_data");
                            if (array != null) {
                                list = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    list.add(RadioLiveTag.parseFromJson(array.getJSONObject(i)));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        tagMsg.parseFailed = true;
                    }
                } else {
                    tagMsg.requestFailed = true;
                }
                tagMsg.success = success;
                tagMsg.payload = list;
                EventBus.getInstance().post(tagMsg);
                break;
            // The free count arrives through getIntData and is kept in code. For status 200 it is
            // always written to KRoomHandler.danmuFreeCount, as 0 when the reply fails or cannot
            // be parsed. Other statuses leave the stored count untouched.
            case 20:
                if (status == 200) {
                    try {
                        JSONObject json = new JSONObject(result);
                        success = ResponseParser.isSuccess(json);
                        if (success) {
                            code = ResponseParser.getIntData(json);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    KRoomHandler.danmuFreeCount = code;
                }
                break;

            // Operator 11 from requestRecom. It posts event 6906 with at most three parsed rooms.
            case 11:
                final EventBus.EventMessage updateMsg = new EventBus.EventMessage(6906);
                ArrayList<KRoom> alertList = null;
                if (status == 200) {
                    try {
                        JSONObject json = new JSONObject(result);
                        alertList = new ArrayList<>();
                        success = ResponseParser.isSuccess(json);
                        if (success) {
                            JSONArray array = json.getJSONArray("response_data");
                            // Caps the list at three. Example: five rooms in the reply give 3, two
                            // give 2.
                            int recommendNum = array.length() > 3 ? 3 : array.length();
                            for (int i = 0; i < recommendNum; i++) {
                                alertList.add(KRoom.parseToKRoom(array.getJSONObject(i)));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        updateMsg.parseFailed = true;

                    }
                } else {
                    updateMsg.requestFailed = true;
                }
                updateMsg.success = success;
                updateMsg.payload = alertList;
                EventBus.getInstance().post(updateMsg);
                break;

            // Operator 14 builds the country list posted as event 6130. payload is always a list,
            // empty when the request or parse fails, and arg echoes data.
            case 14:
                final EventBus.EventMessage countryMsg = new EventBus.EventMessage(6130);
                ArrayList<HotCountry> countryList = new ArrayList<>();
                if (status == 200) {
                    try {
                        JSONObject json = new JSONObject(result);
                        success = ResponseParser.isSuccess(json);
                        if (success) {
                            JSONObject jobj = ResponseParser.getResponseData(json);
                            JSONArray countryArray = jobj.optJSONArray("countrylist");
                            JSONArray hotArray = jobj.optJSONArray("hot");
                            int myCountryIdx = jobj.optInt("user_zone");
                            if (countryArray != null) {
                                int currentCountryCode;
                                for (int i = 0; i < countryArray.length(); i++) {
                                    HotCountry hotCountry = new HotCountry();
                                    currentCountryCode = countryArray.getInt(i);
                                    hotCountry.mCode = currentCountryCode;
                                    // Code 0 is skipped, and so is any code CountryManager cannot
                                    // resolve, so the list holds only known countries in reply
                                    // order.
                                    if (currentCountryCode != 0) {
                                        Country country = CountryManager.getInstance().getCountryByCode(currentCountryCode);
                                        if (country != null) {
                                            hotCountry.mCountry = country;
                                            countryList.add(hotCountry);
                                            // The user's own country, from "user_zone", is marked
                                            // as such. continue then skips the hot lookup, so that
                                            // entry is never also flagged hot.
                                            if (currentCountryCode == myCountryIdx) {
                                                hotCountry.setMyCountry(true);
                                                continue;
                                            }
                                            // A country is flagged hot when its code appears
                                            // anywhere in the "hot" array; the scan stops at the
                                            // first match.
                                            if (hotArray != null) {
                                                for (int j = 0; j < hotArray.length(); j++) {
                                                    int hotCountryCode = hotArray.getInt(j);
                                                    if (currentCountryCode == hotCountryCode) {
                                                        hotCountry.setHot(true);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        countryMsg.parseFailed = true;
                    }
                } else {
                    countryMsg.requestFailed = true;
                }

                countryMsg.success = success;
                countryMsg.payload = countryList;
                countryMsg.arg = data;
                EventBus.getInstance().post(countryMsg);
                break;
            // Operator 15 posts event 6131 with the integer list from the response array, empty on
            // failure, and echoes data in arg.
            case 15:
                final EventBus.EventMessage roomMsg = new EventBus.EventMessage(6131);
                ArrayList<Integer> roomList2 = new ArrayList<>();
                if (status == 200) {
                    try {
                        JSONObject json = new JSONObject(result);
                        success = ResponseParser.isSuccess(json);
                        if (success) {
                            JSONArray array = ResponseParser.getResponseArray(json);
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    roomList2.add(array.getInt(i));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                roomMsg.success = success;
                roomMsg.payload = roomList2;
                roomMsg.arg = data;
                EventBus.getInstance().post(roomMsg);
                break;

            // Operator 16 posts event 6132 with the parsed rooms, empty on failure, and echoes
            // data in arg.
            case 16:
                final EventBus.EventMessage ownerMsg = new EventBus.EventMessage(6132);
                ArrayList<KRoom> roomList3 = new ArrayList<>();
                if (status == 200) {
                    try {
                        JSONObject json = new JSONObject(result);
                        success = ResponseParser.isSuccess(json);
                        if (success) {
                            JSONArray array = ResponseParser.getResponseArray(json);
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    roomList3.add(KRoom.parseToKRoom(array.optJSONObject(i)));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ownerMsg.success = success;
                ownerMsg.payload = roomList3;
                ownerMsg.arg = data;
                EventBus.getInstance().post(ownerMsg);
                break;

            // Operators 17, 18 and 19 share one pattern: ResponseParser.fillMessage fills the
            // event from status and body, and requestData carries the rid so subscribers can match
            // the reply.
            case 17:
                final EventBus.EventMessage checkFocusMsg = new EventBus.EventMessage(6134);
                ResponseParser.fillMessage(checkFocusMsg, status, result);
                checkFocusMsg.requestData = data;
                EventBus.getInstance().post(checkFocusMsg);
                break;

            case 18:
                final EventBus.EventMessage focusMsg = new EventBus.EventMessage(6135);
                ResponseParser.fillMessage(focusMsg, status, result);
                focusMsg.requestData = data;
                EventBus.getInstance().post(focusMsg);
                break;

            case 19:
                final EventBus.EventMessage unfocusMsg = new EventBus.EventMessage(6136);
                ResponseParser.fillMessage(unfocusMsg, status, result);
                unfocusMsg.requestData = data;
                EventBus.getInstance().post(unfocusMsg);
                break;

            // Operator 21, from requestMyRoomsV3, posts event 6139. payload holds rooms the user
            // owns, extraPayload the other "rlist" rooms, and morePayload the "flist" rooms. arg
            // is true when "focus_finished" is 0, and extra is the size of "flist". Both a non-200
            // status and a parse error set failed.
            case 21:
                EventBus.EventMessage roomMsg1 = new EventBus.EventMessage(6139);
                if (status == 200) {
                    try {
                        JSONObject json = new JSONObject(result);
                        success = ResponseParser.isSuccess(json);
                        if (success) {
                            json = ResponseParser.getResponseData(json);
                            JSONArray arr1 = json.optJSONArray("rlist");
                            JSONArray arr2 = json.optJSONArray("flist");
                            ArrayList<KRoom> myRoomList = new ArrayList<>();
                            ArrayList<KRoom> followRoomList = new ArrayList<>();
                            ArrayList<KRoom> hotRoomList = new ArrayList<>();

                            // The lists are attached before they are filled; the loops below add
                            // to these same objects.
                            roomMsg1.payload = myRoomList;
                            roomMsg1.extraPayload = followRoomList;
                            roomMsg1.morePayload = hotRoomList;
                            // optInt returns 0 when "focus_finished" is absent, so a missing field
                            // also gives true.
                            roomMsg1.arg = json.optInt("focus_finished") == 0;
                            roomMsg1.extra = arr2 != null ? arr2.length() : 0;
                            roomMsg1.success = true;

                            if (arr1 != null) {
                                for (int i = 0; i < arr1.length(); i++) {
                                    // room is the variable declared under case 1. Cases in a
                                    // switch share one scope, so it is reused here and in case 22
                                    // after assignment; moving that declaration into a block would
                                    // break these cases.
                                    room = KRoom.parseToKRoom(arr1.getJSONObject(i));
                                    List<KRoom.RolesBean> roles = room.getRoles();
                                    // rooms owned by the current user go to the first list, the rest to the second
                                    boolean isMine = false;
                                    // A room counts as the user's own when any role entry has role
                                    // "500" and the current uid as text; case 1 builds exactly
                                    // that entry for a new room.
                                    for (KRoom.RolesBean rolesBean : roles) {
                                        if (rolesBean.getRole().equals("500") &&
                                                rolesBean.getUid().equals(HSingApplication.getInstance().getUid() + "")) {
                                            myRoomList.add(room);
                                            isMine = true;
                                            break;
                                        }
                                    }
                                    if (!isMine) {
                                        followRoomList.add(room);
                                    }
                                }
                            }
                            if (arr2 != null) {
                                for (int i = 0; i < arr2.length(); i++) {
                                    room = KRoom.parseToKRoom(arr2.getJSONObject(i));
                                    hotRoomList.add(room);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        roomMsg1.failed = true;
                    }
                } else {
                    roomMsg1.failed = true;
                }
                EventBus.getInstance().post(roomMsg1);
                break;
            // Operator 22, from requestFocusRooms, posts event 6140. Only morePayload is set, with
            // the "flist" rooms; arg and extra follow the same rules as case 21.
            case 22:
                EventBus.EventMessage roomMsg2 = new EventBus.EventMessage(6140);
                if (status == 200) {
                    try {
                        JSONObject json = new JSONObject(result);
                        success = ResponseParser.isSuccess(json);
                        if (success) {
                            json = ResponseParser.getResponseData(json);
                            JSONArray arr2 = json.optJSONArray("flist");
                            ArrayList<KRoom> hotRoomList = new ArrayList<>();
                            roomMsg2.morePayload = hotRoomList;
                            roomMsg2.arg = json.optInt("focus_finished") == 0;
                            roomMsg2.extra = arr2 != null ? arr2.length() : 0;
                            roomMsg2.success = true;
                            if (arr2 != null) {
                                for (int i = 0; i < arr2.length(); i++) {
                                    room = KRoom.parseToKRoom(arr2.getJSONObject(i));
                                    hotRoomList.add(room);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        roomMsg2.parseFailed = true;
                    }
                } else {
                    roomMsg2.requestFailed = true;
                }
                EventBus.getInstance().post(roomMsg2);
                break;
            // Operator 23 is a live room page from requestLiveRooms, parsed on a worker thread and
            // posted as event 6142 like case 3. extraPayload carries parseRecomRooms' result,
            // which is false on failure.
            case 23:
                ThreadPoolManager.getInstance().executeShort(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.EventMessage hotMsg = new EventBus.EventMessage(6142);
                        // data is the Integer tag passed by requestLiveRooms.
                        int roomTag = (Integer) data;
                        ArrayList<KRoom> recomRooms = null;
                        boolean showMoreBtn = false;
                        if (status == 200) {
                            // This key must match the one loadCachedRooms builds. Example: tag 7
                            // uses "hot_ktv_recom_file_7", and the R.id.ktv_recom tag uses
                            // "hot_ktv_recom_file".
                            String cacheKey = roomTag == R.id.ktv_recom ? "hot_ktv_recom_file" : "hot_ktv_recom_file_" + roomTag;
                            try {
                                recomRooms = new ArrayList<>();
                                showMoreBtn = parseRecomRooms(result, recomRooms);
                                CacheStore.disableCache(cacheKey);
                                hotMsg.success = true;
                                // Reached only after parseRecomRooms returned without throwing, so
                                // an unsuccessful or malformed body is never cached.
                                CacheStore.writeCache(cacheKey, result);
                                CacheStore.enableCache(cacheKey);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        hotMsg.arg = data;
                        hotMsg.payload = recomRooms;
                        hotMsg.extraPayload = showMoreBtn;
                        EventBus.getInstance().post(hotMsg);
                    }
                });
                break;
            // Operator 24 posts event 6144. payload is the response data object when successful,
            // and requestData is the rid from requestRoomInfo.
            case 24:
                EventBus.EventMessage event = new EventBus.EventMessage(6144);
                if (status == 200) {
                    try {
                        JSONObject json = new JSONObject(result);
                        success = ResponseParser.isSuccess(json);
                        if (success) {
                            JSONObject jobj;
                            jobj = ResponseParser.getResponseData(json);
                            event.payload = jobj;
                            event.success = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                event.requestData = data;
                EventBus.getInstance().post(event);
                break;
            // Operator 25, from requestBigTurntable, uses isDataValid rather than isSuccess. The
            // "red_dot" value, 0 when absent, is stored in KRoomHandler and posted as the arg of
            // event 609.
            case 25:
                if (status == 200) {
                    try {
                        JSONObject json = new JSONObject(result);
                        success = ResponseParser.isDataValid(json);
                        if(success){
                            JSONObject responseData = ResponseParser.getResponseData(json);
                            if(responseData != null){
                                int redDot = responseData.optInt("red_dot");
                                KRoomHandler.getInstance().setRedDot(redDot);
                                EventBus.EventMessage redDotEvent = new EventBus.EventMessage(609);
                                redDotEvent.arg = redDot;
                                EventBus.getInstance().post(redDotEvent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            // Operator 26 maps response_data into a KRoomDynamicConfig with Gson after the
            // isDataValid check.
            case 26: {
                if (status == 200) {
                    try {
                        JSONObject json = new JSONObject(result);
                        success = ResponseParser.isDataValid(json);
                        if (success) {
                            JSONObject responseData = ResponseParser.getResponseData(json);
                            if (responseData != null) {
                                KRoomDynamicConfig config = new Gson().fromJson(responseData.toString(), KRoomDynamicConfig.class);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            // Operator 27, from requestOwnerRoom, posts event 6155 only on a valid reply with an
            // array. arg is the Gson-parsed room list and extra is the KRoom passed to the
            // request; failures post nothing.
            case 27: {
                if (status == 200) {
                    try {
                        JSONObject json = new JSONObject(result);
                        success = ResponseParser.isDataValid(json);
                        if (success) {
                            final JSONArray jsonArray = ResponseParser.getResponseArray(json);
                            if (jsonArray != null) {
                                List<KRoom> kRooms = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<KRoom>>() {
                                }.getType());
                                EventBus.EventMessage ownerKtvRoomSuccess = new EventBus.EventMessage(6155);
                                ownerKtvRoomSuccess.arg = kRooms;
                                ownerKtvRoomSuccess.extra = data;
                                EventBus.getInstance().post(ownerKtvRoomSuccess);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            // Operator 28, from requestRadioShutdownNotify, posts event 6156 with "title" as arg,
            // "text" as extra, and the isRadio flag as requestData. optString yields an empty
            // string for a missing field, and failures post nothing.
            case 28: {
                if (status == 200) {
                    try {
                        JSONObject json = new JSONObject(result);
                        success = ResponseParser.isDataValid(json);
                        if (success) {
                            final JSONObject responseData = ResponseParser.getResponseData(json);
                            if (responseData != null) {
                                String title = responseData.optString("title");
                                String nick = responseData.optString("text");
                                EventBus.EventMessage ownerKtvRoomSuccess = new EventBus.EventMessage(6156);
                                ownerKtvRoomSuccess.arg = title;
                                ownerKtvRoomSuccess.extra = nick;
                                ownerKtvRoomSuccess.requestData = data;
                                EventBus.getInstance().post(ownerKtvRoomSuccess);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            // Operator 29, from requestMyKtvRoom, scans the array in order and stops at the first
            // room that is not radio and has a positive rid. That room is posted as event 6601 in
            // a Bundle under "extra_kroom_info"; when no room qualifies, nothing is posted.
            case 29: {
                if (status == 200) {
                    try {
                        JSONObject json = new JSONObject(result);
                        success = ResponseParser.isDataValid(json);
                        if (success) {
                            final JSONArray jsonArray = ResponseParser.getResponseArray(json);
                            if (jsonArray != null) {
                                Gson gson = new Gson();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // getString on an object element returns its JSON text, which
                                    // Gson then maps into a KRoom.
                                    KRoom room1 = gson.fromJson(jsonArray.getString(i), KRoom.class);
                                    if (!room1.isRadio() && room1.getRid() > 0) {
                                        EventBus.EventMessage getMyKtvRoomSuccess = new EventBus.EventMessage(6601);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("extra_kroom_info", room1);
                                        getMyKtvRoomSuccess.extra = bundle;
                                        EventBus.getInstance().post(getMyKtvRoomSuccess);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Uses its own URL and sends no "action" parameter. Operator 25 reads the red dot value from
     * the reply.
     */
    public void requestBigTurntable() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.bigTurntableDotUrl, "big_turntable", HttpUtils.HttpMethod.POST, params, this, 25, null);
    }

    /**
     * The reply updates the free barrage count KRoomHandler.danmuFreeCount through case 20 instead of notifying
     * listeners.
     */
    public void checkFreeBarrage() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "CheckFreeBarrage");
        HttpUtils.request(ApiConfig.webIndexUrl, "CheckFreeBarrage", HttpUtils.HttpMethod.GET, params, this, 20, null);
    }

    /**
     * Operator 17: rid comes back as requestData on event 6134.
     */
    public void checkRoomFocus(int rid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "KTV.checkRoomFocus");
        params.put("rid", rid);
        HttpUtils.request(ApiConfig.webIndexUrl, "KTV.checkRoomFocus", HttpUtils.HttpMethod.GET, params, this, 17, rid);
    }

    /**
     * Operator 6: the reply reaches listeners through onLimitChecked.
     */
    public void checkLimit() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "KTV.CheckLimit");
        HttpUtils.request(ApiConfig.webIndexUrl, "KTV.CheckLimit", HttpUtils.HttpMethod.GET, params, this, 6, null);
    }

    /**
     * kRoom must be non-null, since its owner is read here. Operator 27 hands the same object back
     * as the event's extra.
     */
    public void requestOwnerRoom(KRoom kRoom) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "KTV.getOwnerKTVRoom");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("owner", kRoom.getOwner());
        HttpUtils.request(ApiConfig.webIndexUrl, "KTV.getOwnerKTVRoom", HttpUtils.HttpMethod.GET, params, this, 27, kRoom);
    }


    /**
     * Operator 28: isRadio comes back as requestData on event 6156 so subscribers know which mode
     * asked.
     */
    public void requestRadioShutdownNotify(boolean isRadio) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "KTV.getRadioRoomShutdownNotify");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "KTV.getRadioRoomShutdownNotify", HttpUtils.HttpMethod.GET, params, this, 28, isRadio);
    }

    /**
     * Returning true tells the Handler the message was consumed, so its own handleMessage is not
     * called.
     */
    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        return true;
    }

    /**
     * access_type is 1 for a null password and 2 otherwise. "passwd" is only sent when the
     * password is non-empty, and the picture only when the file exists. radioMode selects the
     * Radio or KTV action and returns through operator 1 as data.
     */
    public void createRoom(String name, String password, File pic, boolean radioMode) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("name", name);
        params.put("access_type", password == null ? 1 : 2);
        if (!TextUtils.isEmpty(password)) {
            params.put("passwd", password);
        }

        if (pic != null && pic.exists()) {
            params.put("pic", pic);
        }
        String action = radioMode ? "Radio.CreateRoom" : "KTV.CreateRoom";
        params.put("action", action);
        HttpUtils.request(ApiConfig.webIndexUrl, action, HttpUtils.HttpMethod.POST, params, this, 1, radioMode);

    }

    /**
     * Operator 18: the room id comes back as requestData on event 6135.
     */
    public void focusRoom(int id) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "KTV.focusRoom");
        params.put("rid", id);
        HttpUtils.request(ApiConfig.webIndexUrl, "KTV.focusRoom", HttpUtils.HttpMethod.GET, params, this, 18, id);
    }

    /**
     * Formats the remaining countdown as two fields joined by ":". Values below 0 or above 60 are
     * replaced by 60. Example: 45 seconds left formats 45, while a countdown that has run past
     * zero, say -3, formats 60.
     */
    public String getCountdownText() {
        int remainingSeconds = getRemainingSeconds();
        if (remainingSeconds < 0 || remainingSeconds > 60) {
            remainingSeconds = 60;
        }
        String[] times = TimeFormatUtil.splitDurationMs(remainingSeconds);
        return times[0] + ":" + times[1];
    }

    /**
     * Operator 11 sends the tag as "rid". The reply is posted as event 6906 with up to three
     * rooms.
     */
    public void requestRecom(int tag) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "Radio.GetRecom");
        params.put("rid", tag);
        HttpUtils.request(ApiConfig.webIndexUrl, "Radio.GetRecom", HttpUtils.HttpMethod.GET, params, this, 11, null);
    }

    /**
     * True only once getRemainingSeconds is negative. Example: 60.5 s elapsed gives 60 - 60 = 0,
     * which is not over; 61 s gives -1, which is.
     */
    public boolean isCountdownOver() {
        return getRemainingSeconds() < 0;
    }

    /**
     * Radio and KTV modes keep separate timestamps. A fresh load runs when at least 300,000 ms
     * (five minutes) have passed since the last one, and that time is then saved. Otherwise cached
     * ads are used. With no saved timestamp the default 0 makes the first call load fresh.
     */
    public void showAdsIfDue(boolean radioMode) {
        final String key = radioMode ? "key_timestamp_in_radio_ads" : "key_timestamp_in_kroom_ads";
        long timestamp = SettingsStore.getInstance().getLong2(key, 0L);
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - timestamp >= 300000L) {
            AdsUtils.loadAdsAsync(5, radioMode ? 256 : 128, 523);
            SettingsStore.getInstance().putLong2(key, currentTimeMillis);
        } else {
            AdsUtils.loadCachedAds(5, radioMode ? 256 : 128, 523);
        }
    }

    /**
     * Operator 21: the reply is split into owned, followed and "flist" rooms on event 6139.
     */
    public void requestMyRoomsV3() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "KTV.GetMyRoomV3");
        HttpUtils.request(ApiConfig.webIndexUrl, "KTV.GetMyRoomV3", HttpUtils.HttpMethod.GET, params, this, 21, null);
    }

    /**
     * Asks for 20 songs from start. The Bundle echoes start and action back through operator 12,
     * where songs are marked as background music.
     */
    public void requestBgMusic(int start, int action) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "bgMusic");
        params.put("start", start);
        params.put("length", 20);
        Bundle bundle = new Bundle();
        bundle.putInt("start", start);
        bundle.putInt("type", action);
        HttpUtils.request(ApiConfig.webIndexUrl, "bgMusic", HttpUtils.HttpMethod.GET, params, this, 12, bundle);
    }

    public void requestLiveRooms(int tag, int start) {
        // tag 2 is the hot talk room list, served from a static file
        if (tag == 2) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // The static URL has the uid appended and sends no parameters, so start is ignored.
            // Operator 3 posts the parsed list as event 6142 with arg 2.
            HttpUtils.request(ApiConfig.staticRadioFileUrl + HSingApplication.getInstance().getUid(), "hot_radio", HttpUtils.HttpMethod.GET, params, this, 3, tag);
            return;
        }
        // A negative start is clamped to 0 before paging in steps of 20.
        if(start < 0){
            start = 0;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("start", start);
        params.put("num", 20);

        // Both branches use operator 23 with the tag as data. Only the action differs, and the tag
        // itself is sent as "id" for the tag-room branch.
        if (tag == R.id.ktv_recom) {
            params.put("action", "KTV.getLiveRecRooms");
            HttpUtils.request(ApiConfig.webIndexUrl, "KTV.getLiveRecRooms", HttpUtils.HttpMethod.GET, params, this, 23, tag);
        } else {
            params.put("action", "KTV.getLiveTagRooms");
            params.put("id", tag);
            HttpUtils.request(ApiConfig.webIndexUrl, "KTV.getLiveTagRooms", HttpUtils.HttpMethod.GET, params, this, 23, tag);
        }
    }

    /**
     * Asks for 20 songs from start. The Bundle echoes start and action back through operator 7,
     * which shares case 12's parser.
     */
    public void requestHotMusic(int start, int action) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "HotMusic");
        params.put("start", start);
        params.put("length", 20);
        Bundle bundle = new Bundle();
        bundle.putInt("start", start);
        bundle.putInt("type", action);

        HttpUtils.request(ApiConfig.webIndexUrl, "HotMusic", HttpUtils.HttpMethod.GET, params, this, 7, bundle);
    }

    /**
     * Reads back the body cached by case 3 or 23 on a worker thread and parses it the same way.
     * Event 6141 is always posted with the room type as arg. payload is null when nothing is
     * cached, and otherwise holds the rooms parsed before any failure.
     */
    public void loadCachedRooms(final int roomType) {
        ThreadPoolManager.getInstance().executeShort(new Runnable() {
            @Override
            public void run() {
                String key;
                // The keys mirror the writers: tag 2 matches case 3, and the rest match case 23's
                // key rule.
                if (roomType == R.id.ktv_recom) {
                    key = "hot_ktv_recom_file";
                } else if (roomType == 2) {
                    key = "hot_talk_room_file";
                } else {
                    key = "hot_ktv_recom_file_" + roomType;
                }
                String ktvRecom = CacheStore.readCache(key);

                ArrayList<KRoom> ktvRecomRooms = null;
                if (!TextUtils.isEmpty(ktvRecom)) {
                    try {
                        ktvRecomRooms = new ArrayList<>();
                        // Tag 2 was cached as a plain array, so it goes through parseRoomList; the
                        // other tags hold the response envelope that parseRecomRooms expects.
                        if (roomType == 2) {
                            parseRoomList(ktvRecom, ktvRecomRooms);
                        } else {
                            parseRecomRooms(ktvRecom, ktvRecomRooms);
                        }
                        ktvRecomRooms.isEmpty();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                EventBus.EventMessage msg = new EventBus.EventMessage(6141);
                msg.arg = roomType;
                msg.payload = ktvRecomRooms;
                EventBus.getInstance().post(msg);
            }
        });
    }

    /**
     * Operator 22: the reply carries the next page of "flist" rooms on event 6140.
     */
    public void requestFocusRooms(int index) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "KTV.GetFocusRoom");
        params.put("start", index);
        params.put("num", "20");
        HttpUtils.request(ApiConfig.webIndexUrl, "KTV.GetFocusRoom", HttpUtils.HttpMethod.GET, params, this, 22, null);
    }

    /**
     * Operator 29: posts the first non-radio room with a positive rid, if any, as event 6601.
     */
    public void requestMyKtvRoom() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "KTV.GetMyKTVRoom");
        HttpUtils.request(ApiConfig.webIndexUrl, "KTV.GetMyKTVRoom", HttpUtils.HttpMethod.GET, params, this, 29, null);
    }

    /**
     * Callbacks run from onResult on whatever thread delivers the HTTP result. Each method is tied
     * to one reply: free barrage to 5, picture update to 8, creation to 1, music to 7 and 12, room
     * lists to 9, limit to 6, and search to 4.
     */
    public interface RoomListener {
        void onFreeBarrageChecked(boolean success, int code);

        void onRoomPicUpdated(boolean success, int code, KRoom room);

        void onRoomCreated(boolean success, String message, KRoom room);

        void onBgMusicLoaded(boolean success, ArrayList<Song> list, int start, int action);

        void onRoomListsLoaded(boolean success, ArrayList<KRoom> myKtvCreateRooms, ArrayList<KRoom> myKtvFocusRooms, ArrayList<KRoom> myRadioCreateRooms, ArrayList<KRoom> myRadioFocusRooms);

        void onLimitChecked(boolean success, int limit_status);

        void onRecomRoomsLoaded(boolean success, int tag, ArrayList<KRoom> list);
    }

    /**
     * Empty bodies for six of the seven callbacks. onRecomRoomsLoaded is left out, so every
     * subclass must implement it while overriding only the others it needs.
     */
    public static abstract class EmptyRoomListener implements RoomListener {

        @Override
        public void onFreeBarrageChecked(boolean success, int code) {

        }

        @Override
        public void onRoomPicUpdated(boolean success, int code, KRoom room) {

        }

        @Override
        public void onRoomCreated(boolean success, String message, KRoom room) {

        }

        @Override
        public void onBgMusicLoaded(boolean success, ArrayList<Song> list, int start, int action) {

        }

        @Override
        public void onRoomListsLoaded(boolean success, ArrayList<KRoom> myKtvCreateRooms, ArrayList<KRoom> myKtvFocusRooms, ArrayList<KRoom> myRadioCreateRooms, ArrayList<KRoom> myRadioFocusRooms) {

        }

        @Override
        public void onLimitChecked(boolean success, int limit_status) {

        }
    }
}
