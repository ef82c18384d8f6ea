/*
 * Fetches banner and activity lists from the server, caches each raw response in a file keyed by
 * ad type and kind, and reports results as EventBus messages. loadAdsAsync moves requestAds onto
 * the long-task pool, and loadCachedAds replays the last saved response for the same pair. Both
 * paths go through parseBanners, so cached and live lists come out alike. Listeners read adType
 * from the message's kind field and kind from its type field.
 */
package com.quavovo.hsing.utils;

import android.text.TextUtils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterBayView {
    public static void loadAdsAsync(final int adType, final int kind, final int eventType) {
        ThreadPoolManager.getInstance().executeLong(new Runnable() {

            @Override
            public void run() {
                requestAds(adType, kind, eventType);
            }
        });
    }

    public static void loadCachedAds(final int adType, final int kind, final int eventType) {
        // This is the same name requestAds writes: adType 3 and kind 128 give
        // "key_ads_cache_3_128", so the pair must match the one requested.
        String cacheName = "key_ads_cache_" + adType + "_" + kind;
        File file = new File(FileUtil.downloadPath(), cacheName);
        String data = FileUtil.readFile(file, false);
        if (TextUtils.isEmpty(data)) {
            return;
        }

        try {
            ArrayList<Banner> list = parseBanners(data, kind);
            // An empty cache or an empty cached list posts nothing, unlike the live path, which
            // posts with the empty flag set.
            if (list.size() > 0) {
                EventBus.EventMessage message = new EventBus.EventMessage(eventType);
                message.success = true;
                message.kind = adType;
                message.type = kind;
                message.banners = list;
                message.rawJson = data;
                EventBus.getInstance().post(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws JSONException when the text has no "response_data" array, and each caller decides how
     * to report that. Each array entry becomes one Banner, in order.
     */
    public static ArrayList<Banner> parseBanners(String data, int type) throws JSONException {
        ArrayList<Banner> list = new ArrayList<>();
        JSONObject object = new JSONObject(data);
        JSONArray jsonArray = object.getJSONArray("response_data");


        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            Banner item = Banner.parseBannerItem(jsonObject);
            // For kinds 128 and 256 the banner is flagged as a room and shows its room image in
            // place of the normal one.
            if (type == 128 || type == 256) {
                item.mIsRoom = true;
                item.mImage = item.mRoomImage;
            }
            list.add(item);
        }
        return list;
    }

    public static void requestAds(final int adType, final int kind, int eventType) {
        final EventBus.EventMessage message = new EventBus.EventMessage(eventType);
        message.success = false;
        message.kind = adType;
        message.type = kind;

        String action = "GetActivityList";
        HashMap<String, Object> param = new HashMap<>();
        // Kind 128 sends the current room id under another action name. With no current room it
        // returns before any request, so no message is posted. Other kinds send ext 2.
        if (kind == 128) {
            KRoom room = KRoomHandler.getInstance().getCurrentRoom();
            if (room == null) {
                return;
            }
            param.put("rid", room.getRid());
            action = "activity.GetRoomActivityList";
        } else {
            param.put("ext", 2);
        }
        param.put("action", action);
        param.put("kind", adType);
        param.put("type", kind);
        param.put("uid", HSingApplication.getInstance().getUid());
        param.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, action, HttpUtils.HttpMethod.GET, param,
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onResult(int resultCode, String data, int reqCode, Object param) {
                        // On a non-200 reply the body is not parsed and the cache is left as it
                        // was.
                        if (resultCode != 200) {
                            message.requestFailed = true;
                            message.success = false;
                        } else {
                            message.success = true;
                            try {
                                ArrayList<Banner> list = parseBanners(data, kind);
                                message.banners = list;
                                // rawJson is kept only for a non-empty list. An empty list marks
                                // the message empty but still counts as success.
                                if (list.size() > 0) {
                                    message.rawJson = data;
                                } else {
                                    message.empty = true;
                                }
                                // The cache is written even for an empty list, so a later
                                // loadCachedAds posts nothing. A parse error skips this write and
                                // the old cache stays.
                                String cacheName = "key_ads_cache_" + adType + "_" + kind;
                                File file = new File(FileUtil.downloadPath(), cacheName);
                                FileUtil.saveStringToFile(file, data, false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                message.parseFailed = true;
                                message.success = false;
                            }
                        }
                        EventBus.getInstance().post(message);
                    }
                }, 0, null);
    }
}
