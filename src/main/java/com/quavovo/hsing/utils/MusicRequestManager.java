/*
 * Sends music catalogue queries to the web index endpoint and relays each reply to the event bus.
 * Each request method builds a POST with action, uid, token and its own parameters, and passes
 * this object as the callback together with a request type number. onResult maps that number to
 * event id 9000 plus the number and posts the raw response string on HTTP 200, leaving JSON
 * parsing to listeners.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.utils.http.HttpUtils;

import com.google.gson.Gson;

import java.util.HashMap;

public class MusicRequestManager implements HttpUtils.ResultCallback {

    /**
     * Lazy double-checked singleton; volatile makes the fully built instance visible to other
     * threads. The lock is RelationManager.class, a monitor shared with any code that synchronises
     * on that class. The public constructor also lets callers build separate instances.
     */
    private static volatile MusicRequestManager instance;
    private Gson gson;

    public MusicRequestManager() {
        gson = new Gson();
    }

    public static MusicRequestManager getInstance() {
        if (instance == null) {
            synchronized (RelationManager.class) {
                if (instance == null) {
                    instance = new MusicRequestManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onResult(int responseCode, String responseString, int postData, Object obj) {
        LogUtil.logDebug("HTTP_TASK_MUSIC", responseString);
        final EventBus.EventMessage msg;
        switch (postData) {
            case 1:
                msg = new EventBus.EventMessage(9001);
                break;
            case 2:
                msg = new EventBus.EventMessage(9002);
                break;
            case 3:
                msg = new EventBus.EventMessage(9003);
                break;
            case 4:
                msg = new EventBus.EventMessage(9004);
                break;
            case 5:
                msg = new EventBus.EventMessage(9005);
                break;
            case 6:
                msg = new EventBus.EventMessage(9006);
                break;
            case 7:
                msg = new EventBus.EventMessage(9007);
                break;
            case 8:
                msg = new EventBus.EventMessage(9008);
                break;
            case 9:
                msg = new EventBus.EventMessage(9009);
                break;
            default:
                msg = new EventBus.EventMessage(9006);
                break;
        }
        // On a non-200 code, success is false and data stays unset, so the response body is not
        // forwarded.
        if (responseCode == 200) {
            msg.success = true;
            msg.data = responseString;
        } else {
            msg.success = false;
        }
        EventBus.getInstance().post(msg);
    }


    /**
     * The map's initial capacity matches the five entries put into it. Replies are posted as event
     * 9003.
     */
    public void requestChorusRecommend(int start, int qty) {
        HashMap<String, Object> params = new HashMap<>(5);
        params.put("action", "GetChorusRecommend");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("start", start);
        params.put("qty", qty);
        HttpUtils.request(ApiConfig.webIndexUrl, "GetChorusRecommend", HttpUtils.HttpMethod.POST, params, this, 3, null);
    }

    /**
     * qty is sent under the key "length" and categoryId under "type". Replies are posted as event
     * 9007.
     */
    public void requestMoreMusic(int start, int qty, int categoryId) {
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("action", "MyMusic.getMoreMusic");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("start", start);
        params.put("length", qty);
        params.put("type", categoryId);
        HttpUtils.request(ApiConfig.webIndexUrl, "MyMusic.getMoreMusic", HttpUtils.HttpMethod.POST, params, this, 7, null);
    }

    /**
     * type is sent under the key "kind" and bannerId under "tagId". Replies are posted as event
     * 9005.
     */
    public void requestMusicByTag(int start, int qty, String type, int bannerId) {
        HashMap<String, Object> params = new HashMap<>(7);
        params.put("action", "MyMusic.getMusicByTag");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("start", start);
        params.put("length", qty);
        params.put("kind", type);
        params.put("tagId", bannerId);
        HttpUtils.request(ApiConfig.webIndexUrl, "MyMusic.getMusicByTag", HttpUtils.HttpMethod.POST, params, this, 5, null);
    }

    /**
     * Sends only the common fields. Replies are posted as event 9008.
     */
    public void requestMusicEntryConf() {
        HashMap<String, Object> params = new HashMap<>(3);
        params.put("action", "MyMusic.getMusicEntryConf");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "MyMusic.getMusicEntryConf", HttpUtils.HttpMethod.POST, params, this, 8, null);
    }

    /**
     * defaultTab is sent under the key "from". Replies are posted as event 9006, the same id used
     * for unknown type numbers, so listeners cannot tell the two apart.
     */
    public void requestMusicHomePage(int defaultTab) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("action", "MyMusic.getMusicHomePage");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("from", defaultTab);
        HttpUtils.request(ApiConfig.webIndexUrl, "MyMusic.getMusicHomePage", HttpUtils.HttpMethod.POST, params, this, 6, null);
    }

}
