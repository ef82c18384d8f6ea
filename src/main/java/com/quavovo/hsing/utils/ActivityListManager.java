/*
 * Fetches the server's activity banner list, caches the raw JSON for each kind on disk, and passes
 * results to registered listeners. requestActivityList sends a GET request, and its kind value
 * comes back as what in onResult. There the response is parsed, the newest activity name is stored
 * and the cache file is written. loadCachedActivityList reads that same file back without any
 * network call. Both paths report to every listener in the shared list, so a listener must be
 * added before either call to hear its result.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ActivityListManager implements HttpUtils.ResultCallback {

    private static ActivityListManager instance;
    public ArrayList<ActivityListListener> listeners = new ArrayList<>();

    /**
     * Lazily creates the single shared manager; the second null check inside the lock keeps two
     * racing threads from each building one.
     */
    public static ActivityListManager getInstance() {
        if (instance == null) {
            synchronized (ActivityListManager.class) {
                if (instance == null)
                    return instance = new ActivityListManager();
            }
        }
        return instance;
    }

    /**
     * Expects a top-level object whose response_data array holds one banner object per entry.
     * Non-JSON text or a missing key throws JSONException, and an empty array yields an empty
     * list.
     */
    public static ArrayList<Banner> parseBanners(String result) throws JSONException {
        ArrayList<Banner> banners = new ArrayList<>();
        JSONArray array = new JSONObject(result).getJSONArray("response_data");
        for (int i = 0; i < array.length(); ++i) {
            Banner banner = Banner.parseBannerItem(array.optJSONObject(i));
            banners.add(banner);
        }
        return banners;
    }

    @Override
    public void onResult(int code, String response, int what, Object userData) {
        // A non-200 response notifies no listener at all. On a parse error, success stays false
        // and banners stays null, but listeners are still told. An empty list counts as success
        // but skips the name update and the cache write.
        if (code == 200) {
            //解析
            boolean success = false;
            ArrayList<Banner> banners = null;
            try {
                banners = parseBanners(response);
                success = banners != null;
                if (!banners.isEmpty()) {
                    // The first banner's name is taken as the latest activity.
                    HSingApplication.getContext().setLatestActivityName(banners.get(0).mName);
                    //保存到本地
                    File downloadPath = new File(FileUtil.downloadPath() + File.separator + "activity_list_" + what);
                    FileUtil.saveStringToFile(downloadPath, response, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (ActivityListListener l : listeners) {
                // userData is the int passed to requestActivityList, carried through HttpUtils as
                // an Object and unboxed here.
                l.onActivityList(success, banners, response, (Integer) userData);
            }
        }
    }

    public void loadCachedActivityList(int what, int userData) {
        File activities = new File(FileUtil.downloadPath() + File.separator + "activity_list_" + what);
        ArrayList<Banner> banners = null;
        String response = null;
        boolean success = false;
        // With no cache file, or with JSON that fails to parse, listeners get success false and
        // null banners.
        if (activities.exists()) {
            response = FileUtil.readFile(activities, false);
            try {
                banners = parseBanners(response);
                success = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        for (ActivityListListener l : listeners) {
            l.onCachedActivityList(success, banners, userData);

        }
    }

    public void requestActivityList(int what, int userData) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("action", "GetActivityList");
        param.put("kind", what);
        param.put("uid", HSingApplication.getContext().getUid() + "");
        param.put("token", HSingApplication.getContext().getToken());
        param.put("ext", 2);
        HttpUtils.request(UrlConfig.webIndexUrl,
                "GetActivityList", HttpUtils.HttpMethod.GET, param, this,
                what, userData);
    }

    /**
     * Null and duplicate listeners are ignored, so each listener is called once per result.
     */
    public void addListener(ActivityListListener l) {
        if (l != null && !listeners.contains(l))
            listeners.add(l);
    }

    public void removeListener(ActivityListListener l) {
        listeners.remove(l);
    }

    public interface ActivityListListener {
        void onActivityList(boolean success, ArrayList<Banner> banners, String response, int userData);

        void onCachedActivityList(boolean success, ArrayList<Banner> banners, int userData);
    }
}
