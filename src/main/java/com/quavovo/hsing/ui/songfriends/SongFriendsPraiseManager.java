/*
 * Sends like, unlike, like-check and listen requests for songs. All their responses come back to
 * one onResult, which picks a branch by the request code given to HttpUtils. Each request except
 * listen carries a Bundle with the song id and the caller's type and position, which are echoed as
 * arg1 and arg2 of the posted EventBus message. onResult clears the in-flight marker for that
 * song, records its liked state and adjusts the praise count of the cached item. Two maps stop a
 * second check, or a second like or unlike, for a song while one is pending. A successful like of
 * another user's song may also message that user.
 */
package com.quavovo.hsing.ui.songfriends;

import JNI.pack.ProtoInterface;

import android.os.Bundle;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.JsonResponseUtil;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.SongInfoManager;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SongFriendsPraiseManager implements HttpUtils.ResultCallback {

    /**
     * These request codes are passed to HttpUtils and come back as requestCode in onResult to
     * select the branch.
     */
    private static final int REQUEST_LISTEN = 1;
    private static final int REQUEST_PRAISE = 2;
    private static final int REQUEST_CANCEL_PRAISE = 3;
    private static final int REQUEST_CHECK_PRAISE     = 4;
    /**
     * Bundle keys for the per-request extras; the item itself is stored under the literal key
     * "item".
     */
    private static final String EXTRA_SONG_ID = "extra_song_id";
    private static final String EXTRA_SONG_NAME = "extra_song_name";
    public static final String EXTRA_UID = "extra_uid";
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_POSITION = "extra_position";

    private static SongFriendsPraiseManager instance;

    /**
     * The last known liked state per song id, written on each successful check, like or unlike.
     */
    private HashMap<Integer, Boolean> praiseStates;
    /**
     * Song ids with a like-check in flight; sendCheckPraise skips ids already present, and
     * onResult removes them on a response or an exception.
     */
    private HashMap<Integer, Boolean> checkingSongIds;
    /**
     * Like and unlike share this map, so only one of them can be pending for a given song at a
     * time.
     */
    private HashMap<Integer, Boolean> pendingLikeSongIds;

    /**
     * Starts at 0, so a first report for song id 0 is also dropped; repeats of the same id are
     * dropped until another song is reported.
     */
    private int listeningSongId;

    private SongFriendsPraiseManager() {
        praiseStates = new HashMap<>();
        checkingSongIds = new HashMap<>();
        pendingLikeSongIds = new HashMap<>();
    }

    /**
     * Double-checked lazy creation of the single instance that holds the shared maps.
     */
    public static SongFriendsPraiseManager getInstance() {
        if (instance == null) {
            synchronized (SongFriendsPraiseManager.class) {
                if (instance == null) {
                    instance = new SongFriendsPraiseManager();
                }
            }
        }

        return instance;
    }

    @Override
    public void onResult(int retCode, String response, int requestCode, Object object) {
        try {
            JSONObject result = new JSONObject(response);
            boolean success = JsonResponseUtil.isSuccess(result);
            EventBus.EventMessage message;

            switch (requestCode) {
                case REQUEST_CHECK_PRAISE:
                    // The marker is removed before the success check, so a failed check can be
                    // sent again.
                    checkingSongIds.remove(((Bundle) object).getInt(EXTRA_SONG_ID));

                    if (success) {
                        message = new EventBus.EventMessage(6207);
                        message.success = true;
                        // optBoolean gives false when response_data is missing or cannot be read
                        // as a boolean.
                        boolean liked = result.optBoolean("response_data");
                        Bundle bundle = (Bundle) object;
                        message.arg1 = bundle.getInt(EXTRA_TYPE);
                        message.arg2 = bundle.getInt(EXTRA_POSITION);
                        message.flag = liked;
                        EventBus.getInstance().post(message);

                        praiseStates.put(bundle.getInt(EXTRA_SONG_ID), liked);
                    }

                    break;

                case REQUEST_LISTEN:

                    // Listen success posts an event with no song data; a failure posts nothing.
                    if (success) {
                        message = new EventBus.EventMessage(6201);
                        message.success = true;

                        EventBus.getInstance().post(message);
                    }

                    break;

                case REQUEST_PRAISE:
                    // This tracking runs on every like response, whether it succeeded or not.
                    ReportUtil.trackPendingEvents(R.string.se_like, R.string.sec_like, R.string.fir_like);
                    int songId = ((Bundle) object).getInt(EXTRA_SONG_ID);
                    pendingLikeSongIds.remove(songId);

                    if (success) {
                        message = new EventBus.EventMessage(6205);
                        message.success = true;
                        message.obj = object;
                        Bundle bundle = (Bundle) object;
                        message.arg1 = bundle.getInt(EXTRA_TYPE);
                        message.arg2 = bundle.getInt(EXTRA_POSITION);
                        EventBus.getInstance().post(message);

                        praiseStates.put(songId, true);

                        SongFriendsCircleItem item;
                        item = SongInfoManager.getInstance().getCachedSong(songId);

                        // The shared cached item is updated when SongInfoManager has one;
                        // otherwise the item stored in the Bundle is incremented and then cached.
                        if (item != null) {
                            item.mPraiseCount++;
                        } else {
                            item = (SongFriendsCircleItem) bundle.getSerializable("item");
                            item.mPraiseCount++;
                            SongInfoManager.getInstance().cacheSong(item);
                        }

                        String songName = bundle.getString(EXTRA_SONG_NAME);
                        int uid = bundle.getInt(EXTRA_UID, 0);

                        // Only liking another user's song goes on to message its owner; that
                        // user's cached language, empty when unknown, selects the localized body
                        // text.
                        if (uid != HSingApplication.getInstance().getUid()) {
                            UserInfo userInfo = UserInfoManager.getInstance().getCachedUserInfo(uid);
                            String language = "";

                            if (userInfo != null) {
                                language = userInfo.lang;
                            }

                            JSONObject musicobj = new JSONObject();

                            try {
                                musicobj.put("name", UserInfoManager.getInstance().getSelfUserInfo().nick);
                                musicobj.put("body", ResourceProvider.getInstance().getLocalizedString(R.string.praise_your_music, language));
                                musicobj.put("song", songName);
                                musicobj.put("song_id", songId);
                                musicobj.put("subtype", "praise");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            //每首歌每天赞一次送一条消息即可
                            String spliterID = " " +songId + " ";
                            String src = "";
                            boolean needSend = false;
                            // When key_last_day is not today, the liked list and key_focused_uid
                            // are reset, the day is stamped now and the message goes out.
                            // Otherwise it goes out only if this song id is not already in
                            // key_liked_sid.
                            if (!TimeFormatUtil.isSameDay(AppPrefs.getInstance().getLong("key_last_day", 0L)) ){
                                AppPrefs.getInstance().putString("key_focused_uid", "");
                                AppPrefs.getInstance().putString("key_liked_sid","");
                                AppPrefs.getInstance().putLong("key_last_day", System.currentTimeMillis());
                                needSend = true;
                            }else{
                                src = AppPrefs.getInstance().getString("key_liked_sid", "");
                                // Ids are stored space-padded: liking song 12 appends " 12 ", so a
                                // search for " 12 " does not match song 112.
                                if(src.indexOf(spliterID) >= 0){
                                    needSend = false;
                                }else{
                                    needSend = true;
                                }
                            }
                            if (needSend){
                                AppPrefs.getInstance().putString("key_liked_sid", src + spliterID);
                                // Sends to the song owner with the fixed value 103, a text made of
                                // the own nick plus the localized body, and the JSON built above
                                // as extra data.
                                ProtoInterface.getInstance().getDataManager().sendMessage(uid, 103, UserInfoManager.getInstance().getSelfUserInfo().nick + " " + ResourceProvider.getInstance().getLocalizedString(R.string.praise_your_music, language), musicobj.toString());
                            }
                        }
                    }

                    break;

                case REQUEST_CANCEL_PRAISE:
                    // The unlike path shares pendingLikeSongIds with the like path, so the marker
                    // is cleared here too before checking success.
                    pendingLikeSongIds.remove(((Bundle) object).getInt(EXTRA_SONG_ID));

                    if (success) {
                        message = new EventBus.EventMessage(6206);
                        message.success = true;
                        message.arg1 = ((Bundle) object).getInt(EXTRA_TYPE);
                        message.arg2 = ((Bundle) object).getInt(EXTRA_POSITION);
                        EventBus.getInstance().post(message);

                        // Mirrors the like branch: the state becomes false, and the praise count
                        // is decremented on the cached item or on the Bundle item, which is then
                        // cached.
                        praiseStates.put(((Bundle) object).getInt(EXTRA_SONG_ID), false);
                        SongFriendsCircleItem item;
                        item = SongInfoManager.getInstance().getCachedSong(((Bundle) object).getInt(EXTRA_SONG_ID));

                        if (item != null) {
                            item.mPraiseCount--;
                        } else {
                            item = (SongFriendsCircleItem) ((Bundle) object).getSerializable("item");
                            item.mPraiseCount--;
                            SongInfoManager.getInstance().cacheSong(item);
                        }
                    }

                    break;

                default:
                    break;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            if (object instanceof Bundle) {
                int failedSongId = ((Bundle) object).getInt(EXTRA_SONG_ID);
                if (requestCode == REQUEST_CHECK_PRAISE) {
                    checkingSongIds.remove(failedSongId);
                } else if (requestCode == REQUEST_PRAISE || requestCode == REQUEST_CANCEL_PRAISE) {
                    pendingLikeSongIds.remove(failedSongId);
                }
            }
        }
    }

    /**
     * type and position default to 0 and are only echoed back in the event.
     */
    public void checkPraise(int songId) {
        sendCheckPraise(songId, 0, 0);
    }

    /**
     * At most one check per song is in flight; a second call before the response returns without
     * sending.
     */
    public void sendCheckPraise(int songId, int type, int position) {
        if (checkingSongIds.containsKey(songId)) {
            return;
        }

        checkingSongIds.put(songId, true);

        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("action", "CheckPraise");
        requestParams.put("uid", HSingApplication.getInstance().getUid());
        requestParams.put("token", HSingApplication.getInstance().getToken());
        requestParams.put("sid", songId);

        Bundle extra = new Bundle();
        extra.putInt(EXTRA_SONG_ID, songId);
        extra.putInt(EXTRA_TYPE, type);
        extra.putInt(EXTRA_POSITION, position);

        HttpUtils.request(ApiConfig.webIndexUrl,
                "CheckPraise",
                HttpUtils.HttpMethod.GET, requestParams,
                this, REQUEST_CHECK_PRAISE, extra);
    }

    public void reportListen(int songId, int singerId) {
        if (listeningSongId == songId) {
            return;
        }

        listeningSongId = songId;

        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("singerId", singerId);
        requestParams.put("uid", HSingApplication.getInstance().getUid());
        requestParams.put("token", HSingApplication.getInstance().getToken());
        requestParams.put("songId", songId);
        // This request uses the v1 API base with listen/index and sends no Bundle, so onResult
        // gets a null object for it.
        HttpUtils.request(ApiConfig.apiV1Url + "listen/index", "listen", HttpUtils.HttpMethod.GET, requestParams, this, REQUEST_LISTEN, null);
    }

    public void praise(SongFriendsCircleItem item) {
        sendPraise(item, 0, 0);
    }

    /**
     * Returns at once while a like or unlike for this song is pending. The item goes into the
     * Bundle so onResult can adjust its count when SongInfoManager has no cached copy, and the
     * song name and owner uid feed the owner message.
     */
    public void sendPraise(SongFriendsCircleItem item, int type, int position) {
        if (pendingLikeSongIds.containsKey(item.mSong.getSongId())) {
            return;
        }

        pendingLikeSongIds.put(item.mSong.getSongId(), true);

        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("action", "Praise");
        requestParams.put("uid", HSingApplication.getInstance().getUid());
        requestParams.put("token", HSingApplication.getInstance().getToken());
        requestParams.put("sid", item.mSong.getSongId());

        Bundle extra = new Bundle();
        extra.putInt(EXTRA_SONG_ID, item.mSong.getSongId());
        extra.putString(EXTRA_SONG_NAME, item.mSong.getSongName());
        extra.putInt(EXTRA_UID, item.mUid);
        extra.putInt(EXTRA_TYPE, type);
        extra.putInt(EXTRA_POSITION, position);
        extra.putSerializable("item", item);

        HttpUtils.request(ApiConfig.webIndexUrl,
                "Praise",
                HttpUtils.HttpMethod.GET, requestParams,
                this, REQUEST_PRAISE, extra);
    }

    public void cancelPraise(SongFriendsCircleItem item) {
        sendCancelPraise(item, 0, 0);
    }

    /**
     * Uses the same pending guard as sendPraise but sends the DeleteLike action; no song name or
     * owner uid is added, since the unlike branch messages no one.
     */
    public void sendCancelPraise(SongFriendsCircleItem item, int type, int position) {
        if (pendingLikeSongIds.containsKey(item.mSong.getSongId())) {
            return;
        }

        pendingLikeSongIds.put(item.mSong.getSongId(), true);

        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("action", "DeleteLike");
        requestParams.put("uid", HSingApplication.getInstance().getUid());
        requestParams.put("token", HSingApplication.getInstance().getToken());
        requestParams.put("sid", item.mSong.getSongId());

        Bundle extra = new Bundle();
        extra.putInt(EXTRA_SONG_ID, item.mSong.getSongId());
        extra.putInt(EXTRA_TYPE, type);
        extra.putInt(EXTRA_POSITION, position);
        extra.putSerializable("item", item);

        HttpUtils.request(ApiConfig.webIndexUrl,
                "DeleteLike",
                HttpUtils.HttpMethod.GET, requestParams,
                this, REQUEST_CANCEL_PRAISE, extra);
    }
}
