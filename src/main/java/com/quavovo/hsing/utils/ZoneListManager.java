/*
 * Fetches a zone list from the web API, caches the raw JSON array in a file named zone_list under
 * the download path, and turns either the live reply or the cached copy into a flat list of
 * subzones for registered listeners. requestZoneList sends the GetZoneList call with this object
 * as callback under action 1, and onResult parses the reply; loadCachedZoneList repeats the same
 * parsing on the file. Both paths share the listener list and report the subzones, each tagged
 * with its parent's name, together with the subzone count of zone 886 and that of another zone.
 */
package com.quavovo.hsing.utils;

import android.text.TextUtils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Zone;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneListManager implements HttpUtils.ResultCallback {

    /**
     * Created lazily in getInstance under the class lock, so callers share one listener list.
     */
    private static ZoneListManager instance;

    /**
     * Callbacks walk this list with for-each, so adding or removing a listener from inside a
     * callback throws ConcurrentModificationException.
     */
    private ArrayList<ZoneListListener> listeners;

    private ZoneListManager() {
        listeners = new ArrayList<>();
    }

    public static ZoneListManager getInstance() {
        if (instance == null) {
            synchronized (ZoneListManager.class) {
                if (instance == null) {
                    instance = new ZoneListManager();
                }
            }
        }

        return instance;
    }

    @Override
    public void onResult(int status, String response, int action, Object extData) {
        // A non-200 status or an empty body returns without notifying anyone, so listeners hear
        // nothing for that request.
        if (status != 200 || TextUtils.isEmpty(response)) return;

        try {
            JSONObject responseObj = new JSONObject(response);
            // When this is false, response_data is never read, but listeners are still called with
            // an empty list and zero counts.
            boolean succeed = ResponseParser.isSuccess(responseObj);

            switch (action) {
                case 1:
                    ArrayList<Zone> zones = new ArrayList<>();
                    int itemCount886 = 0;
                    int itemCountOther = 0;
                    if (succeed) {
                        JSONArray jsonArrayFirstZone = responseObj
                                .getJSONArray(
                                        "response_data");
                        String zoneJsonString = jsonArrayFirstZone.toString();
                        // cache the zone list for offline use
                        if (jsonArrayFirstZone != null
                                && jsonArrayFirstZone.length() > 0) {
                            // Written with append false, replacing the earlier cache, and before
                            // the items are parsed, so a reply whose items later fail to parse is
                            // still cached while listeners get a failure.
                            File fileZoneList = new File(
                                    FileUtil.downloadPath(),
                                    "zone_list");
                            FileUtil.saveStringToFile(fileZoneList,
                                    zoneJsonString, false);
                        }
                        if (jsonArrayFirstZone != null) {
                            for (int i = 0; i < jsonArrayFirstZone.length(); i++) {
                                Zone zone = new Zone();
                                JSONObject jsonObject = (JSONObject) jsonArrayFirstZone
                                        .get(i);
                                zone.id = jsonObject.getInt("id");
                                zone.name = jsonObject
                                        .getString("name");

                                // Only the subzones below are added to zones; this parent object
                                // supplies just its id and name.
                                zone.mIsParent = true;
                                JSONArray jsonArraySubZone = jsonObject
                                        .getJSONArray("subzone");
                                if (jsonArraySubZone != null) {
                                    for (int j = 0; j < jsonArraySubZone
                                            .length(); j++) {

                                        Zone subZone = new Zone();
                                        JSONObject jsonSubzone = (JSONObject) jsonArraySubZone
                                                .get(j);
                                        subZone.id = jsonSubzone.getInt("id");
                                        subZone.name = jsonSubzone.getString("name");

                                        // The parent's name is the only link each subzone keeps
                                        // back to its group in the flat list.
                                        subZone.mParentName = zone.name;
                                        zones.add(subZone);
                                    }

                                    // For top-level zones 886 with 3 subzones, then 1 with 2, then
                                    // 2 with 4, itemCount886 ends at 3 and itemCountOther at 4,
                                    // because each later non-886 zone overwrites it.
                                    switch (zone.id) {

                                        case 886:
                                            itemCount886 = jsonArraySubZone.length();
                                            break;
                                        default:
                                            itemCountOther = jsonArraySubZone.length();
                                            break;
                                    }

                                    zone.mChildrenCount = jsonArraySubZone.length();
                                }
                            }
                        }
                    }

                    // extData is unboxed to the int requestCode, so it must be a non-null Integer;
                    // requestZoneList passes its refCode as the last request argument for this.
                    for (ZoneListListener l : listeners)
                        l.onZoneListReceived(succeed,
                                zones,
                                itemCount886,
                                itemCountOther,
                                (Integer) extData);
                    break;

                default:
                    break;
            }
        } catch (JSONException e) {
            // A parse error reports failure to listeners, like a server-side failure.
            e.printStackTrace();
            // Only action 1 has listeners waiting, so other actions just log the error.
            if (action == 1) {
                for (ZoneListListener l : listeners)
                    l.onZoneListReceived(false,
                            new ArrayList<Zone>(),
                            0,
                            0,
                            (Integer) extData);
            }
        }
    }

    public void addListener(ZoneListListener listener) {
        // Duplicates by equals are skipped, so each listener is told once per result.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    /**
     * Runs synchronously on the caller's thread and returns the same flag it hands to listeners.
     */
    public boolean loadCachedZoneList(int refCode) {
        boolean success = false;

        File file = new File(FileUtil.downloadPath(), "zone_list");
        ArrayList<Zone> zones = new ArrayList<>();
        int itemCount886 = 0;
        int itemCountOther = 0;

        // With no cache file, success stays false and listeners still get an empty list.
        if (file.exists()) {
            try {
                String jsonString = FileUtil.readFile(file, false);
                JSONArray jsonArrayFirstZone = new JSONArray(jsonString);

                for (int i = 0; i < jsonArrayFirstZone.length(); i++) {
                    Zone zone = new Zone();
                    JSONObject jsonObject = (JSONObject) jsonArrayFirstZone.get(i);
                    zone.id = jsonObject.getInt("id");
                    zone.name = jsonObject.getString("name");

                    zone.mIsParent = true;
                    JSONArray jsonArraySubZone = jsonObject
                            .getJSONArray("subzone");
                    if (jsonArraySubZone != null) {

                        for (int j = 0; j < jsonArraySubZone
                                .length(); j++) {

                            Zone subZone = new Zone();
                            JSONObject jsonSubzone = (JSONObject) jsonArraySubZone
                                    .get(j);
                            subZone.id = jsonSubzone.getInt("id");
                            subZone.name = jsonSubzone.getString("name");

                            subZone.mParentName = zone.name;
                            zones.add(subZone);
                        }

                        switch (zone.id) {

                            case 886:
                                itemCount886 = jsonArraySubZone.length();
                                break;
                            default:
                                itemCountOther = jsonArraySubZone.length();
                                break;
                        }
                        zone.mChildrenCount = jsonArraySubZone.length();
                        // Set once any top-level zone is parsed, so a parse error later keeps the
                        // zones gathered so far and the true flag, while an empty cached array
                        // leaves it false.
                        success = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (ZoneListListener l : listeners)
            l.onCachedZoneListLoaded(success,
                    zones,
                    itemCount886,
                    itemCountOther,
                    refCode);

        return success;
    }

    /**
     * The uid and token come from the application object; the reply arrives in onResult under
     * action 1.
     */
    public void requestZoneList(int refCode) {
        HashMap<String, Object> param = new HashMap<>();

        param.put("action", "GetZoneList");
        param.put("uid", HSingApplication.getInstance().getUid());
        param.put("token", HSingApplication.getInstance().getToken());

        HttpUtils.request(ApiConfig.webIndexUrl,
                "GetZoneList",
                HttpUtils.HttpMethod.GET,
                param,
                this,
                1,
                refCode);
    }

    /**
     * Removing a listener that was never added has no effect.
     */
    public void removeListener(ZoneListListener listener) {
        listeners.remove(listener);
    }

    /**
     * Both callbacks share one argument layout; requestCode echoes the refCode given to
     * requestZoneList or loadCachedZoneList so a listener can match results to its own calls.
     */
    public interface ZoneListListener {

        public void onCachedZoneListLoaded(boolean succeed, ArrayList<Zone> zones, int itemCount886, int itemCountOther, int requestCode);

        public void onZoneListReceived(boolean succeed, ArrayList<Zone> zones, int itemCount886, int itemCountOther, int requestCode);
    }
}
