/*
 * Loads the recommendation home page and "more" pages, either from the server or from files saved
 * by FilePresenter, and posts the result on the event bus as the single message created for the
 * loader's type. loadByType routes the type to one of four loaders. Network loads parse the
 * response, update state and save the raw text under a fixed file name, or that name plus feedId
 * for "more" pages. Cached loads ask FilePresenter for the file with request code 1 or 2, and
 * onFileLoaded parses the returned text with the same rules and posts state. Home parsing puts a
 * module of KTV rooms first when any are present. Parsing "more" pages also builds a
 * RecommendBundle of extra recommendations with their positions and puts it in extraData.
 */
package com.quavovo.hsing.async;

import android.text.TextUtils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.cache.hotsong.FileView;
import com.quavovo.hsing.cache.hotsong.FilePresenter;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.RecomKTV;
import com.quavovo.hsing.model.RecomModule;
import com.quavovo.hsing.model.RecomUser;
import com.quavovo.hsing.room.live.bean.LiveRoomAnchorInfo;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.GuideManager;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.SignInManager;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendLoader implements FileView {
    private int type;

    private EventBus.EventMessage state;

    private int feedId;

    /**
     * Created eagerly by the one-argument constructor. The feedId constructor leaves it null, so
     * every use first creates it on demand.
     */
    private FilePresenter cache;

    public RecommendLoader(int type) {
        this.type = type;
        state = new EventBus.EventMessage(type);
        cache = new FilePresenter(this);
    }

    public RecommendLoader(int type, int feedId) {
        this.type = type;
        state = new EventBus.EventMessage(type);
        this.feedId = feedId;
    }

    public void loadByType() {
        // 514 and 521 both go to loadMore. Any other type does nothing and posts nothing.
        switch (type) {
            case 512:
                loadHome();
                break;
            case 514:
                loadMore();
                break;
            case 513:
                loadCachedHome();
                break;
            case 515:
                loadCachedMore();
                break;
            case 521:
                loadMore();
                break;
        }
    }

    // 加载推荐首页
    public void loadHome() {
        // Reset before the request. The error, failed and empty flags are not cleared here.
        state.success = false;
        HashMap<String, Object> params = new HashMap<>();

        params.put("uid", "" + HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("mvcho", 1);
        params.put("choui", 7);
        params.put("mvflag", 1);

        HttpUtils.request(ApiConfig.apiV1Url + "recommend/homev2", "recommend/homev2"
                , HttpUtils.HttpMethod.POST, params, new HttpUtils.ResultCallback() {
                    @Override
                    public void onResult(int status, final String response, int bitrate, Object obj) {
                        // The state is posted directly on the callback's thread, not moved to a
                        // pool, unlike the other loaders in this package.
                        if (status == 200) {
                            try {
                                parseHomeJson(response, true);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                state.error = true;
                            }
                        } else {
                            state.failed = true;
                        }

                        EventBus.getInstance().post(state);
                    }
                }, 0, null);
    }

    private void parseHomeJson(String response, boolean writeToCache) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // A response without "response_data" sets no flag, so the posted state only shows success
        // still false.
        if (jsonObject.has("response_data")) {
            // 解析K房data
            ArrayList<KRoom> kRooms = new ArrayList<>();

            JSONObject data = jsonObject.getJSONObject("response_data");
            JSONObject roomData = data.optJSONObject("ktv");
            String activityUrl = "";
            if (roomData != null) {
                activityUrl = roomData.optString("activity_page");
                JSONArray roomArray = roomData.optJSONArray("rooms");
                if (roomArray != null) {
                    int roomNum = roomArray.length();
                    for (int i = 0; i < roomNum; i++) {
                        JSONObject room = roomArray.getJSONObject(i);
                        KRoom kroom = KRoom.parseToKRoom(room.optJSONObject("room"));
                        // new_live_flag is read only when present, so a room without it keeps
                        // whatever default KRoom gives it.
                        if (room.has("new_live_flag")) {
                            kroom.setNew_live_flag(room.getBoolean("new_live_flag"));
                        }
                        kroom.setActivityInfo(KRoom.ActivityInfo.parseToActivityInfo(room.optJSONObject("activity_info")));
                        kRooms.add(kroom);
                    }
                }
            }

            ArrayList<RecomModule> modules = new ArrayList<>();

            // 解析module
            JSONArray boards = data.optJSONArray("board");
            if (boards != null) {
                ArrayList<RecomModule> temps = parseModules(boards, writeToCache);
                modules.addAll(temps);
            }
            // The KTV module always goes to index 0, ahead of every board module, and shows four
            // rooms per line. The activity page from the ktv block becomes its link.
            if (!kRooms.isEmpty()) {
                RecomModule module = new RecomModule();
                module.setModuleName(ResourceHelper.getInstance().getString(R.string.recomkroom));
                module.setPerline(4);
                module.setKroomList(kRooms);
                module.setUrl(activityUrl);
                modules.add(0, module);
            }

            if (modules.size() > 0) {
                state.success = true;
                state.data = modules;
                // The file is replaced whenever modules are found, also when parsing cached text.
                // writeToCache only changes what parseModules does.
                if (cache == null) {
                    cache = new FilePresenter(this);
                }
                cache.replaceFile("recommend_module_json_new", response);
            } else {
                state.empty = true;
            }
        }
    }

    // 加载更多推荐模块
    public void loadMore() {
        state.success = false;
        HashMap<String, Object> params = new HashMap<>();

        // 广场id
        params.put("fid", feedId);
        params.put("uid", "" + HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("mvcho", 1);
        params.put("choui", 7);

        HttpUtils.request(ApiConfig.apiV1Url + "recommend/more", "recommend/more", HttpUtils.HttpMethod.POST, params,
                (status, responseString, respCode, obj) -> {
                    if (status == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            if (jsonObject.has("response_data")) {
                                JSONObject data = jsonObject.getJSONObject("response_data");
                                RecomModule module = RecomModule.parseMoreSongFromJson(data);
                                if (module != null) {
                                    state.success = true;
                                    state.extra = obj;
                                    state.data = module;
                                    if (cache == null) {
                                        // Inside the lambda, this is the enclosing
                                        // RecommendLoader, so the presenter gets the loader as its
                                        // FileView.
                                        cache = new FilePresenter(this);
                                    }

                                    // Each feed has its own file: feedId 7 uses
                                    // "recommend_module_json_new7", which loadCachedMore reads
                                    // back.
                                    cache.replaceFile("recommend_module_json_new" + feedId, responseString);
                                } else {
                                    state.empty = true;
                                }

                                // The bundle is built even when no module parsed. Missing
                                // positions read as 0 through optInt.
                                int ktvPos = data.optInt("recomm_ktv_pos");
                                int ulistPos = data.optInt("recomm_ulist_pos");
                                int livePos = data.optInt("recomm_live_pos");
                                JSONObject liveObj = data.optJSONObject("recomm_live");
                                LiveRoomAnchorInfo roomAnchorInfo = null;
                                if (liveObj != null) {
                                    roomAnchorInfo = LiveRoomAnchorInfo.Companion.parseLiveRoomAnchorJson(liveObj);
                                }
                                JSONObject ktvJson = data.optJSONObject("recomm_ktv");
                                // Built even when "recomm_ktv" is absent, so ktvJson may be null
                                // here.
                                RecomKTV ktv = new RecomKTV(ktvJson);

                                JSONArray jsUser = data.optJSONArray("recomm_ulist");
                                ArrayList<RecomUser> userList = new ArrayList<>();
                                if (jsUser != null) {
                                    for (int i = 0; i < jsUser.length(); i++) {
                                        RecomUser user = RecomUser.Companion.parseFromJson(jsUser.optJSONObject(i));
                                        // Reads the same array element a second time to take its
                                        // recomm_tag, which becomes the user's description.
                                        JSONObject jsTemp = jsUser.optJSONObject(i);
                                        String recommTag = jsTemp.optString("recomm_tag");
                                        user.setDesc(recommTag);
                                        userList.add(user);
                                    }
                                }

                                RecommendBundle recommendBundle = new RecommendBundle(ktv, userList, roomAnchorInfo, ktvPos, ulistPos, livePos);
                                state.extraData = recommendBundle;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            state.error = true;
                        }
                    } else {
                        state.failed = true;
                    }
                    EventBus.getInstance().post(state);
                }, 0, feedId);
    }

    // 加载缓存的推荐首页
    public void loadCachedHome() {
        state.success = false;
        if (cache == null) {
            cache = new FilePresenter(this);
        }
        // Request code 1 makes onFileLoaded parse the text as a home page.
        cache.loadFileAt("recommend_module_json_new", 1);
    }

    // 加载缓存的on更多推荐
    public void loadCachedMore() {
        if (cache == null) {
            cache = new FilePresenter(this);
        }
        // Request code 2 makes onFileLoaded parse the text as a "more" page. Unlike
        // loadCachedHome, success is not reset first.
        cache.loadFileAt("recommend_module_json_new" + feedId, 2);
    }

    @Override
    public void onFileReplaced(String fileName) {

    }

    @Override
    public void onFileLoaded(String fileName, String response, int reqCode, Object obj) {
        switch (reqCode) {
            case 1:
                // With no saved file, the state is posted unchanged, so success stays false and no
                // other flag is set.
                if (TextUtils.isEmpty(response)) {
                    EventBus.getInstance().post(state);
                    return;
                }
                try {
                    // Parse failures here are only printed. No error flag is set, and the state is
                    // still posted below.
                    parseHomeJson(response, false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                EventBus.getInstance().post(state);
                break;

            case 2:
                if (TextUtils.isEmpty(response)) {
                    EventBus.getInstance().post(state);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("response_data")) {
                        JSONObject data = jsonObject.getJSONObject("response_data");
                        RecomModule module = RecomModule.parseMoreSongFromJson(data);
                        if (module != null) {
                            state.success = true;
                            state.data = module;
                        } else {
                            state.empty = true;
                        }
                    }

                    EventBus.getInstance().post(state);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // The "more" branch sets error on a parse failure, unlike the home branch
                    // above.
                    state.error = true;
                    EventBus.getInstance().post(state);
                }

                break;
        }
    }

    // 解析推荐模块json数据
    public ArrayList<RecomModule> parseModules(JSONArray jsArray, boolean writeToCache) {
        // Returns an empty list for a null array. Each board is parsed in its own try, so one bad
        // entry is skipped without losing the rest.
        ArrayList<RecomModule> modules = new ArrayList<>();

        if (jsArray == null) {
            return modules;
        }

        for (int i = 0; i < jsArray.length(); i++) {
            try {
                JSONObject object = jsArray.getJSONObject(i);

                RecomModule module = RecomModule.parseModuleFromJson(object);
                if (module != null) {

                    // The live-room position and info attached to each module default to 0 and
                    // null when absent.
                    int pos = object.optInt("recomm_live_pos");
                    JSONObject liveObj = object.optJSONObject("recomm_live");
                    LiveRoomAnchorInfo roomAnchorInfo = null;
                    if (liveObj != null) {
                        roomAnchorInfo = LiveRoomAnchorInfo.Companion.parseLiveRoomAnchorJson(liveObj);
                    }
                    module.mPosLive = pos;
                    module.mLiveInfo = roomAnchorInfo;

                    modules.add(module);

                    if (writeToCache) {
                        // Only network loads act on module 1002. Its firstlogin and newuser values
                        // feed the guide and sign-in managers, and cached loads leave those
                        // settings untouched.
                        if (module.getModuleId() == 1002) {
                            GuideManager.getInstance().completeGuide(module.firstlogin);
                            SignInManager.getInstance().setAutoRefresh(module.newuser);
                        }
                    }
                }
            } catch (Exception ignore) {
            }
        }

        return modules;
    }

    /**
     * Holds the extra recommendations from a "more" page: the KTV, user and live entries, each
     * with the position read from the response.
     */
    public static class RecommendBundle {
        public RecomKTV ktv;
        public ArrayList<RecomUser> users;
        public LiveRoomAnchorInfo liveInfo;
        public int ktvPos;
        public int ulistPos;
        public int livePos;

        public RecommendBundle(RecomKTV ktv, ArrayList<RecomUser> users,
                               LiveRoomAnchorInfo liveInfo, int ktvPos, int ulistPos, int livePos) {
            this.ktv = ktv;
            this.users = users;
            this.ktvPos = ktvPos;
            this.ulistPos = ulistPos;
            this.liveInfo = liveInfo;
            this.livePos = livePos;
        }
    }
}
