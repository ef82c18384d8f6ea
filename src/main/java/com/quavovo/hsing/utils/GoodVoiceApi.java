/*
 * Sends the singing-contest requests to the web index endpoint and turns each JSON reply into a
 * callback on the registered GoodVoiceListener objects. Each request method builds a parameter map
 * with the current uid and token from HSingApplication plus an action name. It then hands the map
 * to HttpUtils.request with a numeric request code and this object as the callback. onResult later
 * switches on that code to choose the parser and the listener method, so a request method and its
 * case must use the same code. Listeners live in one list on the single shared instance, and only
 * those in the list when a reply is handled are told about it.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.GoodVoicePastRankItem;
import com.quavovo.hsing.model.GoodVoiceRankItem;
import com.quavovo.hsing.model.GoodVoiceSongItem;
import com.quavovo.hsing.model.RecomModule;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodVoiceApi implements HttpUtils.ResultCallback {
    /**
     * Created lazily and marked volatile, so the double-checked locking in getInstance hands other
     * threads a fully built object.
     */
    private static volatile GoodVoiceApi instance;
    /**
     * Receivers of every parsed reply, in the order they were added. addListener keeps duplicates
     * out, and each onResult case walks the list in this order.
     */
    private ArrayList<GoodVoiceListener> listeners;

    /**
     * Every callback gets success, the server's resCode and resMsg, and a payload. success is true
     * only when the HTTP status was 200, the reply parsed and resCode was 0; for onSongCheck the
     * response_data flag must also be true. A resCode of 0 with success false means no reply was
     * parsed at all.
     */
    public interface GoodVoiceListener {
        void onRankList(boolean success, int resCode, String resMsg, GoodVoicePastRankItem pastRankItem, ArrayList<GoodVoiceRankItem> rankList, int status);

        void onRecomModules(boolean success, int resCode, String resMsg, ArrayList<RecomModule> modules, GoodVoicePastRankItem recomItem);

        void onSongFriendsCircle(boolean success, int resCode, String resMsg, SongFriendsCircleItem item);

        void onRateSong(boolean success, int resCode, String resMsg, int rate, int ranking);

        void onPastRank(boolean success, int resCode, String resMsg, GoodVoicePastRankItem gameItem);

        void onSongList(boolean success, int resCode, String resMsg, ArrayList<GoodVoiceSongItem> songList, int status);

        void onGameRankResult(boolean success, int resCode, String resMsg, int rate, int ranking);

        void onSongCheck(boolean success, int resCode, String resMsg);

        void onIntResult(boolean success, int resCode, String resMsg, int value);
    }

    private GoodVoiceApi() {
        this.listeners = new ArrayList<>();
    }

    /**
     * The unsynchronized first check keeps the usual path free of locking. The second check inside
     * the lock stops two threads that both saw null from each creating an instance.
     */
    public static GoodVoiceApi getInstance() {
        if (instance == null) {
            synchronized (GoodVoiceApi.class) {
                if (instance == null) {
                    instance = new GoodVoiceApi();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches one contest song under request code 3. onResult parses response_data.song_info and
     * reports it through onSongFriendsCircle.
     */
    public void listenSong(int gameId) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "GoodVoice.ListenSong");
        params.put("game_id", gameId);
        HttpUtils.request(ApiConfig.webIndexUrl, "GoodVoice.ListenSong", HttpUtils.HttpMethod.GET, params, this, 3, null);
    }

    /**
     * Uses request code 5. onResult parses the whole response_data as a GoodVoicePastRankItem and
     * reports it through onPastRank.
     */
    public void getCurrentGameInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "GoodVoice.GetCurrentGameInfo");
        HttpUtils.request(ApiConfig.webIndexUrl, "GoodVoice.GetCurrentGameInfo", HttpUtils.HttpMethod.GET, params, this, 5, null);
    }

    /**
     * Uses request code 2. onResult splits the returned games into a featured item and a module
     * list for onRecomModules.
     */
    public void getGameList() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "GoodVoice.GetGameList");
        HttpUtils.request(ApiConfig.webIndexUrl, "GoodVoice.GetGameList", HttpUtils.HttpMethod.GET, params, this, 2, null);
    }

    /**
     * Pages through the user's songs with offset and length for one status. The status is also
     * passed as extra, so case 6 can hand it back in onSongList and a listener can tell which
     * status the page belongs to.
     */
    public void getMySongList(int status, int offset, int length) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "GoodVoice.GetMySongList");
        params.put("status", status);
        params.put("offset", offset);
        params.put("length", length);
        HttpUtils.request(ApiConfig.webIndexUrl, "GoodVoice.GetMySongList", HttpUtils.HttpMethod.GET, params, this, 6, Integer.valueOf(status));
    }

    /**
     * Uses request code 7. onResult reads the required rate and ranking and reports them through
     * onGameRankResult.
     */
    public void getMyGameRank() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "GoodVoice.GetMyGameRank");
        HttpUtils.request(ApiConfig.webIndexUrl, "GoodVoice.GetMyGameRank", HttpUtils.HttpMethod.GET, params, this, 7, null);
    }

    /**
     * Uses request code 4. onResult reports the optional rate and ranking of the reply through
     * onRateSong.
     */
    public void rateSong(int gameId, int songId, int rate) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "GoodVoice.RateSong");
        params.put("game_id", gameId);
        params.put("song_id", songId);
        params.put("rate", rate);
        HttpUtils.request(ApiConfig.webIndexUrl, "GoodVoice.RateSong", HttpUtils.HttpMethod.GET, params, this, 4, null);
    }

    /**
     * Uses request code 8, whose result is the server's boolean, delivered through onSongCheck.
     * Case 8 does not read the extra value 0.
     */
    public void joinGame(int gameId, int songId) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "GoodVoice.JoinGame");
        params.put("game_id", gameId);
        params.put("song_id", songId);
        HttpUtils.request(ApiConfig.webIndexUrl, "GoodVoice.JoinGame", HttpUtils.HttpMethod.GET, params, this, 8, Integer.valueOf(0));
    }

    @Override
    public void onResult(int httpStatus, String response, int reqCode, Object extra) {
        boolean success;
        int resCode;
        String resMsg;
        int rate;
        int ranking;
        switch (reqCode) {
            case 1:
                // Holds the ranking of one contest: response_data.info becomes the header item,
                // and each entry of response_data.ranking becomes a GoodVoiceRankItem.
                ArrayList<GoodVoiceRankItem> rankList = new ArrayList<>();
                GoodVoicePastRankItem pastRankItem = null;
                success = false;
                resCode = 0;
                resMsg = null;
                if (httpStatus == 200) {
                    try {
                        JSONObject object = new JSONObject(response);
                        resCode = ResponseParser.getResCode(object);
                        resMsg = ResponseParser.getResMsg(object);
                        if (resCode == 0) {
                            JSONObject data = object.getJSONObject("response_data");
                            pastRankItem = GoodVoicePastRankItem.parseFromJson(data.getJSONObject("info"));
                            JSONArray rankingArray = data.getJSONArray("ranking");
                            if (rankingArray != null) {
                                for (int i = 0; i < rankingArray.length(); i++) {
                                    JSONObject rankingObject = rankingArray.getJSONObject(i);
                                    // This try sits inside the loop, so a malformed entry is
                                    // printed and skipped without failing the whole list. Entries
                                    // that parse to null are dropped as well.
                                    try {
                                        GoodVoiceRankItem item = GoodVoiceRankItem.parseFromJson(rankingObject);
                                        if (item != null) {
                                            rankList.add(item);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            success = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // extra must be the Integer status sent with the request. It is unboxed even when
                // the request failed, so a null extra would throw here.
                int status = (Integer) extra;
                if (this.listeners != null) {
                    for (GoodVoiceListener listener : this.listeners) {
                        listener.onRankList(success, resCode, resMsg, pastRankItem, rankList, status);
                    }
                }
                break;
            case 2:
                ArrayList<RecomModule> modules = new ArrayList<>();
                // recomItem starts as an empty item rather than null, so listeners get a non-null
                // value even when the list is empty or the request fails.
                GoodVoicePastRankItem recomItem = new GoodVoicePastRankItem();
                success = false;
                resCode = 0;
                resMsg = null;
                JSONArray array;
                if (httpStatus == 200) {
                    try {
                        JSONObject respObject = new JSONObject(response);
                        resCode = ResponseParser.getResCode(respObject);
                        resMsg = ResponseParser.getResMsg(respObject);
                        if (resCode == 0) {
                            array = respObject.getJSONArray("response_data");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    // Each game becomes a module named by mPeriod and keyed by
                                    // mGameId, shown three per line. Its top ranks, when present,
                                    // become the module's songs.
                                    GoodVoicePastRankItem pastRankItemItem = GoodVoicePastRankItem.parseFromJson(array.getJSONObject(i));
                                    RecomModule module = new RecomModule();
                                    module.setRankItem(pastRankItemItem);
                                    module.setModuleName(pastRankItemItem.mPeriod);
                                    module.setPerline(3);
                                    module.setModuleId(pastRankItemItem.mGameId);
                                    if (pastRankItemItem.mTopRanks != null) {
                                        module.setSongList(pastRankItemItem.mTopRanks);
                                    }
                                    // The first game becomes the featured item unless its mStatus
                                    // is 5; in that case it stays in the module list, and later
                                    // games always go to the list. For example, statuses [2, 5, 5]
                                    // give recomItem = game 0 and two modules. Statuses [5, 5, 5]
                                    // give three modules and the empty default recomItem.
                                    if (i == 0 && pastRankItemItem.mStatus != 5) {
                                        recomItem = pastRankItemItem;
                                    } else {
                                        modules.add(module);
                                    }
                                }
                            }
                            success = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (this.listeners != null) {
                    for (GoodVoiceListener listener : this.listeners) {
                        listener.onRecomModules(success, resCode, resMsg, modules, recomItem);
                    }
                }
                break;
            case 3:
                SongFriendsCircleItem circleItem = null;
                success = false;
                resCode = 0;
                resMsg = null;
                if (httpStatus == 200) {
                    try {
                        JSONObject object = new JSONObject(response);
                        resCode = ResponseParser.getResCode(object);
                        resMsg = ResponseParser.getResMsg(object);
                        if (resCode == 0) {
                            // If response_data or song_info is missing, a JSONException is thrown,
                            // so success stays false and circleItem stays null.
                            circleItem = SongFriendsCircleItem.parseSongFriendsItemFromJson(object.getJSONObject("response_data").getJSONObject("song_info"));
                            success = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        circleItem = null;
                    }
                }
                if (this.listeners != null) {
                    for (GoodVoiceListener listener : this.listeners) {
                        listener.onSongFriendsCircle(success, resCode, resMsg, circleItem);
                    }
                }
                break;
            case 4:
                success = false;
                resCode = 0;
                resMsg = null;
                rate = 0;
                ranking = 0;
                if (httpStatus == 200) {
                    try {
                        JSONObject object = new JSONObject(response);
                        resCode = ResponseParser.getResCode(object);
                        resMsg = ResponseParser.getResMsg(object);
                        if (resCode == 0) {
                            JSONObject data = object.getJSONObject("response_data");
                            // rate and ranking are optional here. A missing key keeps 0 instead of
                            // failing the reply, whereas case 7 requires both keys.
                            if (data.has("rate")) {
                                rate = data.getInt("rate");
                            }
                            if (data.has("ranking")) {
                                ranking = data.getInt("ranking");
                            }
                            success = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (this.listeners != null) {
                    for (GoodVoiceListener listener : this.listeners) {
                        listener.onRateSong(success, resCode, resMsg, rate, ranking);
                    }
                }
                break;
            case 5:
                GoodVoicePastRankItem gameItem = null;
                success = false;
                resCode = 0;
                resMsg = null;
                if (httpStatus == 200) {
                    try {
                        JSONObject object = new JSONObject(response);
                        resCode = ResponseParser.getResCode(object);
                        resMsg = ResponseParser.getResMsg(object);
                        if (resCode == 0) {
                            gameItem = GoodVoicePastRankItem.parseFromJson(object.getJSONObject("response_data"));
                            success = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (this.listeners != null) {
                    for (GoodVoiceListener listener : this.listeners) {
                        listener.onPastRank(success, resCode, resMsg, gameItem);
                    }
                }
                break;
            case 6:
                ArrayList<GoodVoiceSongItem> songList = new ArrayList<>();
                success = false;
                resCode = 0;
                resMsg = null;
                if (httpStatus == 200) {
                    try {
                        JSONObject object = new JSONObject(response);
                        resCode = ResponseParser.getResCode(object);
                        resMsg = ResponseParser.getResMsg(object);
                        if (resCode == 0) {
                            // Unlike case 1 there is no per-entry try. An entry that throws ends
                            // parsing with success false, and the list then holds only the songs
                            // parsed before it.
                            array = object.getJSONArray("response_data");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    GoodVoiceSongItem songItem = GoodVoiceSongItem.parseFromJson(array.getJSONObject(i));
                                    if (songItem != null) {
                                        songList.add(songItem);
                                    }
                                }
                            }
                            success = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (this.listeners != null) {
                    for (GoodVoiceListener listener : this.listeners) {
                        // extra is the status Integer that getMySongList attached, echoed so the
                        // listener can match the page to its filter.
                        listener.onSongList(success, resCode, resMsg, songList, ((Integer) extra).intValue());
                    }
                }
                break;
            case 7:
                success = false;
                resCode = 0;
                resMsg = null;
                rate = 0;
                ranking = 0;
                if (httpStatus == 200) {
                    try {
                        JSONObject object = new JSONObject(response);
                        resCode = ResponseParser.getResCode(object);
                        resMsg = ResponseParser.getResMsg(object);
                        if (resCode == 0) {
                            JSONObject data = object.getJSONObject("response_data");
                            // Both keys are required, so a missing key gives success false. If
                            // rate is read and ranking is missing, that rate is still passed on
                            // with ranking 0.
                            rate = data.getInt("rate");
                            ranking = data.getInt("ranking");
                            success = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (this.listeners != null) {
                    for (GoodVoiceListener listener : this.listeners) {
                        listener.onGameRankResult(success, resCode, resMsg, rate, ranking);
                    }
                }
                break;
            case 8:
                success = false;
                resCode = 0;
                resMsg = null;
                if (httpStatus == 200) {
                    try {
                        JSONObject object = new JSONObject(response);
                        resCode = ResponseParser.getResCode(object);
                        resMsg = ResponseParser.getResMsg(object);
                        if (resCode == 0) {
                            // success is the server's boolean in response_data, so a resCode of 0
                            // with false still reports failure. A value that is not a boolean
                            // throws and keeps success false.
                            success = object.getBoolean("response_data");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (this.listeners != null) {
                    for (GoodVoiceListener listener : this.listeners) {
                        listener.onSongCheck(success, resCode, resMsg);
                    }
                }
                break;
            case 9:
                success = false;
                resCode = 0;
                resMsg = null;
                rate = 0;
                if (httpStatus == 200) {
                    try {
                        JSONObject object = new JSONObject(response);
                        resCode = ResponseParser.getResCode(object);
                        resMsg = ResponseParser.getResMsg(object);
                        if (resCode == 0) {
                            // response_data is a bare integer, reported as value through
                            // onIntResult. It is 0 when the request fails or the value cannot be
                            // read.
                            rate = object.getInt("response_data");
                            success = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (this.listeners != null) {
                    for (GoodVoiceListener listener : this.listeners) {
                        listener.onIntResult(success, resCode, resMsg, rate);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A listener already in the list, by equals, is not added again, so it is notified only once
     * per reply.
     */
    public void addListener(GoodVoiceListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public void removeListener(GoodVoiceListener listener) {
        this.listeners.remove(listener);
    }
}
