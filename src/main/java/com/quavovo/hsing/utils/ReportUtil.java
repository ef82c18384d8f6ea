/*
 * Collects and sends the app's analytics and server-driven settings, and every member of
 * ReportUtil is static. fetchConfig requests the settings, decrypts them and passes them to
 * applyConfig. ReportConfig.parse then updates the one shared config object in place. Click events
 * are written as JSON lines to a local report file, which is flushed once reportCount reaches a
 * set count or when the main-looper Handler timer fires (message 2). HTTP monitor lines go the
 * same way through a per-uid log file (message 1), and initHttpLog must run first or saveHttpLog
 * drops them. Sensors calls only go out when the app uid matches the SDK login id, and Adjust
 * follow-up events are time-windowed from stamps written at registration.
 */
package com.quavovo.hsing.utils;

import JNI.pack.RoomRouter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.valtemex.hsing.R;
import com.facebook.appevents.AppEventsLogger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.crypto.HashUtils;
import com.quavovo.hsing.db.AccountDbHelper;
import com.quavovo.hsing.event.EventCenter;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.TabKtv;
import com.quavovo.hsing.model.TabMain;
import com.quavovo.hsing.error.Base64Util;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member here is static, and the mutable state (config, reportCount, httpLogCount, the two
 * files and reportHandler) is shared by all callers. The static synchronized methods and the
 * background log writer all lock on ReportUtil.class.
 */
public class ReportUtil {

    public static JSONArray cachedJsonArray;

    /**
     * Filled by fetchAdjustConfig with entries that could not be loaded as classes.
     * trackScreenView drops any screen event whose $screen_name is in this set.
     */
    private static HashSet<String> ignoredScreens = new HashSet<>();

    /**
     * Set true at the start of fetchKtvTags and set back to false only at the end of its result
     * callback, after event 5003 has been posted.
     */
    public static boolean ktvTagsLoading = false;

    /**
     * Applies the decrypted server configuration.
     */
    private static void applyConfig(String jsonData) {
        // The parse result is the same shared config object, updated field by field. If jsonData
        // is empty or malformed, the JSONException is caught and the config keeps its earlier
        // values, such as the defaults from loadConfig.
        try {
            JSONObject expObj = new JSONObject(jsonData);
            config = ReportConfig.parse(expObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not parsing succeeded, with whatever langPkg currently holds.
        ResourceHelper.getInstance().loadLangPackage(config.langPkg);

        /* sensitive word filter */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(HSingApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                return;
        }

        SensitiveWordFilter.Companion
                .getInstance()
                .initWordFilter();
    }


    /**
     * Returns the report file's lines in order. A missing file gives an empty list, and an I/O
     * error keeps the lines read before it. The reader is closed in finally on every path.
     */
    private static List<String> readReportFile() {
        List<String> lineList = new ArrayList<>();
        File file = getReportFile();
        String fileLine = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            while ((fileLine = reader.readLine()) != null) {
                lineList.add(fileLine);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return lineList;
    }

    /**歌曲情况上报
     * @param mid
     * @param recTime 录制时长
     * @param songTime 原始时长
     * @param isComplete
     */
    public static void reportSongRecord(int mid, long recTime, long songTime, boolean isComplete) {
        // The millisecond durations become whole seconds by integer division, so a recTime of
        // 125900 is sent as 125. No callback is given, so the response is not checked.
        HashMap<String, Object> par = new HashMap<String, Object>();
        par.put("uid", HSingApplication.getInstance().getUid());
        par.put("token", HSingApplication.getInstance().getToken());
        par.put("action", "song.recordReport");
        par.put("mid", mid);
        par.put("recordTime", recTime / 1000L);
        par.put("musicTime", songTime / 1000L);
        par.put("complete", isComplete ? 1 : 0);
        HttpUtils.request(UrlConfig.webIndexUrl, "song.recordReport", HttpUtils.HttpMethod.GET, par,
                null, 0, null);
    }

    public static void logFacebookEvent(Context context, String ext){
        // A new logger is created on each call from the given context.
        AppEventsLogger.newLogger(context).logEvent(ext);
    }

    public static void fetchChargeInfo() {
        // Asks the server for the user's latest charge. Nothing is tracked unless the status is
        // 200, response_data exists and its succ flag is true.
        HashMap<String, Object> par = new HashMap<String, Object>();
        par.put("uid", HSingApplication.getInstance().getUid());
        par.put("token", HSingApplication.getInstance().getToken());
        par.put("action", "adjust.getUserChargeInfo");

        HttpUtils.request(UrlConfig.webIndexUrl, "adjust.getUserChargeInfo", HttpUtils.HttpMethod.POST, par, new HttpUtils.ResultCallback() {
            @Override
            public void onResult(int resCode, String msg, int tag, Object userTag) {
                if (resCode == 200) {
                    try {
                        JSONObject json = new JSONObject(msg);
                        if (!json.has("response_data")) {
                            return;
                        }
                        JSONObject data = json.getJSONObject("response_data");
                        if (!data.optBoolean("succ", false)) {
                            return;
                        }

                        // Revenue falls back to 0 when money is missing and to USD when currency
                        // is missing, and id falls back to 0.
                        AdjustEvent event = new AdjustEvent(HSingApplication.getResString(R.string.adjust_cost_token));
                        event.addCallbackParameter("uid", "" + HSingApplication.getInstance().getUid());
                        event.addCallbackParameter("id", "" + data.optLong("id", 0));
                        event.setRevenue(data.optDouble("money", 0), data.optString("currency", "USD"));
                        Adjust.trackEvent(event);

                        // Position sets the window in trackPendingEvents: se_recharge is index 0
                        // (within 7 days of the stamp), sec_recharge is index 1 (day 2) and
                        // fir_recharge is index 2 (first 24 hours).
                        ReportUtil.trackPendingEvents(R.string.se_recharge,
                                R.string.sec_recharge, R.string.fir_recharge);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 0, null);
    }

    public static void trackAdjustEvent(String token, Map<String, String> map) {
        // Each map entry becomes an Adjust callback parameter.
        AdjustEvent event = new AdjustEvent(token);
        for(Map.Entry<String, String> entry : map.entrySet()) {
            event.addCallbackParameter(entry.getKey(), entry.getValue());
        }

        Adjust.trackEvent(event);

        // When the token is the register token, markRegisterEvents stamps the current time on
        // every follow-up key, and trackPendingEvents measures its windows from that stamp.
        if (token.equals(HSingApplication.getResString(R.string.adjust_register_token))) {
            /* record register data */
            markRegisterEvents();
        }
    }



    /**
     * Each resource id names a key in SettingsStore that holds the register time. The id's
     * position in rids, not its value, picks the rule, so callers must pass keys in the order
     * first-week, second-day, first-day. Example with the stamp 30 hours old (108000000 ms): index
     * 0 is sent (within 604800000), index 1 is sent (between 86400000 and 172800000), and index 2
     * is not sent but is removed.
     */
    public static void trackPendingEvents(int... rids) {
        for (int i = 0; i < rids.length; i ++) {
            String key = HSingApplication.getResString(rids[i]);

            // -1 means no stamp, either because registration never happened on this install or
            // because the event was already handled.
            if (SettingsStore.getInstance().getLong2(key, -1L) == -1L) continue;

            // If the clock moved backwards the gap is negative. Index 0 and 2 are then removed
            // without sending, while index 1 falls through both branches and keeps its key.
            long gap = System.currentTimeMillis() - SettingsStore.getInstance().getLong2(key, -1L);
            if (i == 0) {
                // The 7-day window is 604800000 ms, and a gap of exactly 0 does not count.
                if (gap > 0L && gap <= 7L * 24 * 60 * 60 * 1000L) {
                    AdjustEvent event = new AdjustEvent(key);
                    event.addCallbackParameter("uid", "" + HSingApplication.getInstance().getUid());
                    Adjust.trackEvent(event);

                    SettingsStore.getInstance().removeKey(key);
                }
                /* remove anyway */
                SettingsStore.getInstance().removeKey(key);
            } else if (i == 1) {
                // Index 1 only fires in the second day (86400000 to 172800000 ms). Before that the
                // key is kept for a later call, and after that it is dropped.
                if (gap >= 24 * 60 * 60 * 1000L && gap <= 2 * 24 * 60 * 60 * 1000L) {
                    AdjustEvent event = new AdjustEvent(key);
                    event.addCallbackParameter("uid", "" + HSingApplication.getInstance().getUid());
                    Adjust.trackEvent(event);

                    SettingsStore.getInstance().removeKey(key);
                } else if (gap > 2 * 24 * 60 * 60 * 1000L) {
                    SettingsStore.getInstance().removeKey(key);
                }
            } else {
                // Index 2 and any later position share the first-24-hours rule, and the key is
                // removed on every call that finds it.
                if (gap > 0L && gap <= 24 * 60 * 60 * 1000L) {
                    AdjustEvent event = new AdjustEvent(key);
                    event.addCallbackParameter("uid", "" + HSingApplication.getInstance().getUid());
                    Adjust.trackEvent(event);
                }

                SettingsStore.getInstance().removeKey(key);
            }
        }
    }

    public static void sendReport(String logName, String data) {
        // Any report name goes through the same envelope that sendLog builds.
        sendLog(logName, data);
    }

    public static void sendStat(String type, String data, HashMap<String, String> params) {
        // type is appended to the query string exactly as given, and data is posted as the form
        // body with the extra params.
        String url = "http://room.stats.example/index.php?a=rapp&m=stat&type=" + type;
        HttpUtils.postForm(url, data, params, null, 0, null);
    }

    public static void reportActivityClick(int aid) {
        // Also reached through trackBannerClick, which passes the banner id as aid.
        HashMap<String, Object> par = new HashMap<String, Object>();
        par.put("aid", aid);
        par.put("uid", HSingApplication.getInstance().getUid());
        par.put("token", HSingApplication.getInstance().getToken());
        par.put("action", "activity.clickActivity");
        HttpUtils.request(UrlConfig.webIndexUrl, "activity.clickActivity",
                HttpUtils.HttpMethod.POST, par, null, 0, null);
    }

    public static void updateChorusLyricCount(String lyricId) {

        HashMap<String, Object> param = new HashMap<>();
        param.put("action","KtvChorus.updateChorusLyricCount");
        param.put("uid", HSingApplication.getInstance().getUid());
        param.put("token", HSingApplication.getInstance().getToken());
        param.put("lyric_id",lyricId);
        // The callback is empty, so the server's answer is not read.
        HttpUtils.request(UrlConfig.webIndexUrl,"KtvChorus.updateChorusLyricCount",
                HttpUtils.HttpMethod.POST,param,(resCode, content, tag, userTag) -> {

                }, 0,null);

    }

    public static void reportEvent(int eid) {
        // Queued with count 1 and sent later in a batch, not at once.
        reportCustomEvent(eid, 1, false);
    }

    public static void reportEventCount(int eid, long count) {
        reportCustomEvent(eid, count, false);
    }

    /**
     * While clickReportEnabled is false, events are dropped and the pending timer message is
     * removed. Otherwise an event is either sent alone (immediately) or appended to the report
     * file and counted. With the defaults (30 events, 300000 ms) the 30th queued event or the
     * five-minute timer flushes the batch. A server reportCnt of 0 makes every queued event flush
     * at once, because reportCount >= 0 always holds.
     */
    public static synchronized void reportCustomEvent(int eid,
                                                      long count, boolean immediately) {
        Log.i("TEST", "reportCustomEvent " + eid + (count > 1 ? " : "+count : "")
                + " / immediately : " + immediately);
        if (!config.clickReportEnabled) {
            reportHandler.removeMessages(2);
            return;
        }

        // Only scheduling when no message 2 is pending keeps a steady stream of events from
        // pushing the timer back.
        if (!reportHandler.hasMessages(2)) {
            if (config.clickReportFeq != 0) {
                reportHandler.sendEmptyMessageDelayed(2, config.clickReportFeq);
            }
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", eid);
            obj.put("num", count);
            // _t is the client time in milliseconds, so batched events keep their own times.
            obj.put("_t", System.currentTimeMillis());
            if (immediately) {
                // The single event is wrapped in the same {"item":[...]} shape that
                // flushClickReports sends. It bypasses the file and the counter.
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(obj);
                jsonObject.put("item", jsonArray);
                sendReport("click_report", jsonObject.toString());
            } else {
                // The file write runs on a pool thread, while the counter goes up at once on the
                // calling thread.
                appendReport(obj.toString());
                reportCount++;

                if (reportCount >= config.clickReportCount) {
                    flushClickReports();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportEventImmediately(int eid) {
        // Sent alone at once with count 1, without touching the batch file.
        reportCustomEvent(eid, 1, true);
    }

    public static void reportFileUpload(String businessCount, final File file) {
        // The file is passed as the request's userTag, so the callback can delete it. It is only
        // deleted when the status is 200 and response_data is true, so a failed upload leaves it
        // for a later attempt.
        HashMap<String, Object> par = new HashMap<String, Object>();
        par.put("appname", HSingApplication.getResString(R.string.report_app_name));
        par.put("uid", "" + HSingApplication.getInstance().getUid());
        par.put("token", "" + HSingApplication.getInstance().getToken());
        par.put("business", businessCount);
        par.put("content", file);
        HttpUtils.request(UrlConfig.appLogUploadUrl, "", HttpUtils.HttpMethod.POST, par, new HttpUtils.ProgressCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(long count, long current) {

            }

            @Override
            public void onResult(int resCode, String content, int tag, Object userTag) {
                LogUtil.logDebug("reportFile", "--resCode:" + resCode + "--content:" + content);
                if (resCode == 200) {
                    try {
                        JSONObject josn = new JSONObject(content);
                        if (josn.optBoolean("response_data")) {
                            ((File) userTag).delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 0, file);
    }
    public static void reportPush(int uid, String seq, final int type, String json, String push_category) {
        // Nothing is sent for a null or empty seq.
        if (TextUtils.isEmpty(seq))
            return;
        HashMap<String, Object> map = new HashMap<String, Object>();
        String url = "";
        // Type 1 (receive) is the only type that also carries push_id, page_redirect and
        // push_category. Types 2 and 3 send only uid and seq to their own endpoints.
        if (type == 1) {
            url = UrlConfig.pushRevReportUrl;
            map.put("push_id", seq);
            map.put("page_redirect", json);
            map.put("push_category", push_category);
        } else if (type == 2) {
            url = UrlConfig.pushClickReportUrl;
        } else if (type == 3) {
            url = UrlConfig.pushLocateReportUrl;
        }
        map.put("uid", uid);
        map.put("seq", seq);
        HttpUtils.request(url, "pushlog", HttpUtils.HttpMethod.GET, map, null, 0, null);
    }


    /**
     * Created lazily by getReportFile and fixed from then on.
     */
    private static File reportFile;

    public static void trackAppClick(HashMap<String, String> map) {
        // Tracking is skipped when no user is logged in (uid 0) or when the Sensors login id
        // differs from the app uid, so events are never filed under another user.
        if (HSingApplication.getInstance().getUid() == 0 ||
                !String.valueOf(HSingApplication.getInstance().getUid()).equals(SensorsDataAPI.sharedInstance().getLoginId())) {
            return;
        }

        // Keys are renamed by toSensorsProps, which also adds $is_first_time.
        JSONObject properties = new JSONObject(toSensorsProps(map));

        SensorsDataAPI.sharedInstance()
                .track("$AppClick", properties);
    }

    public static void trackSensors(String event, Map<String, Object> map) {
        if (HSingApplication.getInstance().getUid() == 0 ||
                !String.valueOf(HSingApplication.getInstance().getUid()).equals(SensorsDataAPI.sharedInstance().getLoginId())) {
            return;
        }

        JSONObject properties = new JSONObject(toSensorsProps(map));

        // The event name must be non-empty, since charAt(0) is read. A name such as login becomes
        // sencli_login, while $AppClick or sencli_x stay as they are.
        if (event.charAt(0) != '$' && !event.contains("sencli_")) {
            event = "sencli_"+ event;
        }
        SensorsDataAPI.sharedInstance()
                .track(event, properties);
    }

    public static void trackLogin(HashMap<String, String> map) {
        if (HSingApplication.getInstance().getUid() == 0 ||
                !String.valueOf(HSingApplication.getInstance().getUid()).equals(SensorsDataAPI.sharedInstance().getLoginId())) {
            return;
        }

        JSONObject properties = new JSONObject(toSensorsProps(map));

        SensorsDataAPI.sharedInstance().track("sencli_login", properties);
    }

    public static void trackRechargeClick(String entrance_name) {
        // The code is worked out before the login check, so an unknown name still maps to "0" even
        // when nothing is sent.
        String entrance_code = rechargeEntranceCode(entrance_name);
        if (HSingApplication.getInstance().getUid() == 0 ||
                !String.valueOf(HSingApplication.getInstance().getUid()).equals(SensorsDataAPI.sharedInstance().getLoginId())) {
            return;
        }

        Map map = new HashMap<String, String>();
        map.put("recharge_entrance",entrance_code);
        JSONObject properties = new JSONObject(toSensorsProps(map));

        SensorsDataAPI.sharedInstance().track("sencli_RechargeClick",properties);
    }

    public static void trackScreenView(HashMap<String, String> map) {
        if (HSingApplication.getInstance().getUid() == 0 ||
                !String.valueOf(HSingApplication.getInstance().getUid()).equals(SensorsDataAPI.sharedInstance().getLoginId())) {
            return;
        }

        // Screens whose name fetchAdjustConfig could not load as a class are dropped here.
        if (map.get("$screen_name") != null && ignoredScreens.contains(map.get("$screen_name"))) {
            return;
        }

        JSONObject properties = new JSONObject(toSensorsProps(map));

        SensorsDataAPI.sharedInstance()
                .track("$AppViewScreen", properties);
    }

    public static void sendLog(String sLogName, String data) {
        // Builds one envelope of app, device, user and network fields around data, which is stored
        // as a string inside it, and posts it with no callback. If a put fails, the fields added
        // so far are still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("appname", ResourceHelper.getInstance().getString(R.string.report_app_name));
            json.put("platform", "android");
            json.put("uid", String.valueOf(HSingApplication.getInstance().getUid()));
            json.put("ctime", TimeFormatUtil.formatDateTime(System.currentTimeMillis()));
            json.put("oversion", (Build.VERSION.RELEASE));
            json.put("pversion", AppInfoUtil.getVersionName(HSingApplication.getInstance()));
            json.put("deviceid", DeviceIdUtil.getDeviceId(HSingApplication.getInstance()));
            json.put("logname", sLogName);
            json.put("logintype", String.valueOf(HSingApplication.getInstance().loginType));
            json.put("account", HSingApplication.getInstance().account);
            json.put("guid", DeviceIdUtil.getOrCreateUuid());
            PkSlotKey networkType = NetworkUtils.detectNetwork();
            String netType = "";
            // net is mobile when PkSlotKey.primary is 2, wifi for any other detected value, and
            // empty when detection returns null.
            if (networkType != null) {
                netType = networkType.primary == 2 ? "mobile"
                        : "wifi";
            }
            json.put("net", netType);
            json.put("info",
                    "system:" + "Android " + Build.VERSION.RELEASE + ","//android系统版本号
                            + "brand:" + Build.BRAND + "," + "model:"
                            + Build.MODEL);
            json.put("data",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.postForm(UrlConfig.reportSingleUrl, json.toString(), null, null, 0, null);

    }

    /**
     * 歌曲上报
     */
    public static void reportSongPlay(int sid, int mid,
                                      int drage, long playTime, long songTime) {
        // Play and song lengths are sent in whole seconds, and drags carries the drage count.
        HashMap<String, Object> par = new HashMap<String, Object>();
        par.put("uid", HSingApplication.getInstance().getUid());
        par.put("token", HSingApplication.getInstance().getToken());
        par.put("action", "song.playReport");
        par.put("sid", sid);
        par.put("mid", mid);
        par.put("drags", drage);
        par.put("playTime", playTime / 1000L);
        par.put("songTime", songTime / 1000L);
        HttpUtils.request(UrlConfig.webIndexUrl, "song.playReport", HttpUtils.HttpMethod.POST, par, null, 0, null);

    }

    public static void reportType(String key ,String what) {
        // The value goes in under the fixed key type.
        reportKeyValue(key, "type", what);
    }

    public static void reportEvent(String key, String what) {
        reportType(key, what);
    }

    public static void reportKeyValue(String key, String k, String v) {
        HashMap<String, String> reportMap = new HashMap<String, String>();
        reportMap.put(k, v);
    }

    public static void reportConditional(String key, String what
            , boolean logged) {
        // With logged set, the report is only made when no account is stored. Without it, the
        // report is always made.
        if (logged && !isLoginMissing()) {
            return;
        }

        reportType(key, what);
    }

    /** The ping hosts of the server (PhoneVerifyApi fills it; the ping test reads it). */
    public static JSONArray reportArray;

    // ---- The reports under the names that their callers use.

    public static ReportConfig getInstance() {
        // Returns the shared ReportConfig, not a ReportUtil.
        return getConfig();
    }

    /** The settings are read again, as after a language change. */
    public static void reloadConfig() {
        // loadConfig sets the defaults again at once, which overwrites server values such as
        // clickReportFeq until the next fetchConfig reply arrives.
        loadConfig();
    }

    /** The app's server config, fetched at the main screen's start. */
    public static void prepare() {
        // The config is only read when the server replies, and listeners learn of it through event
        // 5002.
        fetchConfig();
    }

    public static void trackViewClick(View view, String clickContent) {
        // Both this and trackClick attach the click text to the view for Sensors autotracking.
        setViewClickContent(view, clickContent);
    }

    public static void trackClick(View view, String clickContent) {
        setViewClickContent(view, clickContent);
    }

    public static void onEvent(String key, String what) {
        reportType(key, what);
    }

    public static void track(String key, String what) {
        reportType(key, what);
    }

    public static void track(String event, HashMap<String, Object> properties) {
        // Goes through the login check and the sencli_ prefix rule in trackSensors.
        trackSensors(event, properties);
    }

    public static void reportProperties(String event, HashMap<String, String> properties) {
        // The String map is copied into an Object-valued map, because trackSensors takes
        // Map<String, Object>.
        trackSensors(event, new HashMap<String, Object>(properties));
    }

    public static void report(int eid) {
        // Queued with count 1 in the click batch.
        reportEvent(eid);
    }

    public static void reportCount(int eid) {
        reportEvent(eid);
    }

    public static void reportClick(HashMap<String, String> map) {
        // Both this and trackEvent(HashMap) send $AppClick.
        trackAppClick(map);
    }

    public static void trackEvent(HashMap<String, String> map) {
        trackAppClick(map);
    }

    public static void trackEvent(int... rids) {
        // This and each varargs alias below pass rids straight to trackPendingEvents, so each id's
        // position still decides its time window.
        trackPendingEvents(rids);
    }

    public static void reportRoomExit(int... rids) {
        trackPendingEvents(rids);
    }

    public static void reportFocusStat(int... rids) {
        trackPendingEvents(rids);
    }

    public static void trackPayView(int... rids) {
        trackPendingEvents(rids);
    }

    public static void reportFunnel(int... rids) {
        trackPendingEvents(rids);
    }

    public static void trackOpenApp(int... rids) {
        trackPendingEvents(rids);
    }

    public static void reportTalkLimit(int... rids) {
        trackPendingEvents(rids);
    }

    public static void reportGiftEvent(int... rids) {
        trackPendingEvents(rids);
    }

    public static void reportEvents(int... rids) {
        trackPendingEvents(rids);
    }

    public static void trackBannerClick(int bannerId) {
        reportActivityClick(bannerId);
    }

    public static void trackWebEvent(int type, String callback) {
        // type becomes rocket_type, and callback goes inside extra_data.
        reportRocket(type, callback);
    }

    /** A web payment changed the coins: the charge is reported like a store purchase. */
    public static void trackCoinsChanged() {
        fetchChargeInfo();
    }

    public static void trackTimerStart(String event) {
        // The name is prefixed the same way in start and end, so both calls name the same Sensors
        // event.
        trackTimerStart2(event);
    }

    @SuppressWarnings("unchecked")
    public static void trackTimerEnd(String event, HashMap map) {
        // The raw map's keys are assumed to be Strings, and toSensorsProps reads them as such.
        trackTimerEnd2(event, (HashMap<String, Object>) map);
    }

    public static void reportLog(String logName, String data) {
        sendLog(logName, data);
    }

    public static void showToast(String text) {
        // Toast.makeText needs a thread with a Looper, so this is meant to be called from the main
        // thread.
        Toast.makeText(HSingApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static ReportConfig getConfig() {
        // The returned object is the live shared config, so callers see later updates and their
        // own changes affect everyone.
        return config;
    }

    static void flushReports() {
        // This is the path that handler message 2 uses.
        flushClickReports();
    }

    public static void reportIm(String what) {
        reportType("im", what);
    }

    /**
     * Builds the Sensors properties. $is_first_time is always added as true, and each key that
     * neither starts with $ nor contains sencli_ gets the sencli_ prefix. Example: {page: home,
     * $title: x} becomes {$is_first_time: true, sencli_page: home, $title: x}. Every key must be a
     * non-empty String, since charAt(0) is read, and an input key $is_first_time replaces the
     * added value.
     */
    private static HashMap<String, Object> toSensorsProps(Map map) {

        HashMap<String, Object> finalProps = new HashMap<>();

        finalProps.put("$is_first_time", true);

        Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, Object> entry = iterator.next();

            if (entry.getKey().charAt(0) == '$' || entry.getKey().contains("sencli_")) {
                finalProps.put(entry.getKey(), entry.getValue());
            } else {
                finalProps.put("sencli_" + entry.getKey(), entry.getValue());
            }
        }

        return finalProps;
    }

    public static void reportShare(int typeId) {
        // The share type's resource string is reported under the platform resource string.
        reportKeyValue("share", ResourceHelper.getInstance().getString(R.string.platform),
                ResourceHelper.getInstance().getString(typeId));
    }

    private static boolean isLoginMissing() {
        // True when the account database has no latest account.
        return AccountDbHelper.getInstance(HSingApplication.getInstance()).getLatestAccount() == null;
    }

    public static void setViewClickContent(View view, String clickContent) {
        // Same login check as the track methods. When it fails, the view gets no properties.
        if (HSingApplication.getInstance().getUid() == 0 ||
                !String.valueOf(HSingApplication.getInstance().getUid()).equals(SensorsDataAPI.sharedInstance().getLoginId())) {
            return;
        }

        try {
            JSONObject properties = new JSONObject();
            properties.put("sencli_click_content", clickContent);
            // $is_first_time is added by hand here, because these properties do not go through
            // toSensorsProps.
            properties.put("$is_first_time", true);
            SensorsDataAPI.sharedInstance().setViewProperties(view, properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static File getReportFile() {
        // The path comes from FileUtil.dataDbPath at the first call and is reused after that.
        if (reportFile == null) {
            String reportDir = FileUtil.dataDbPath();
            reportFile = new File(reportDir, "report.txt");
        }
        return reportFile;
    }

    /**
     * 删除本地点击上报缓存文件
     */
    private static void deleteReportFile() {
        File file = getReportFile();
        // Deleting a file that is missing or a directory does nothing. Either result of a real
        // delete is only logged.
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                LogUtil.logWarn("ReportUtil", "delete report file succeed.");
            } else {
                LogUtil.logWarn("ReportUtil", "delete report file failed.");
            }
        }
    }

    /**
     * Events appended since the last flush. flushClickReports resets it, and reportCustomEvent
     * compares it with clickReportCount.
     */
    private static int reportCount = 0;

    public static synchronized void recordBackupSwitch(boolean currentIsBackup) {
        // The counter is kept in SettingsStore, so it survives restarts. Trace: calls 1 and 2
        // store 1 and 2, and call 3 stores 0 and flips backupTime.
        int count = SettingsStore.getInstance().getInt2("switchCount", 0);
        count++;
        LogUtil.logWarn("TEST","switchBackup switchCount " + count);
        if (count >= 3) {
            SettingsStore.getInstance().putInt2("switchCount", 0);
            // every third switch toggles the backup state on or off
            long backupTime = 0L;
            // A zero backupTime becomes now, and any other value becomes 0. isBackup reads this
            // value.
            if (SettingsStore.getInstance().getLong2("backupTime", 0L) == 0L) {
                backupTime = System.currentTimeMillis();
            }
            SettingsStore.getInstance().putLong2("backupTime", backupTime);
            LogUtil.logWarn("TEST","switchBackup set backupTime " + TimeFormatUtil.formatListDate(
                    HSingApplication.getInstance(), backupTime));
        } else {
            SettingsStore.getInstance().putInt2("switchCount", count);
        }
    }

    public static void fetchConfig() {
        // A null httpHost means loadConfig has not run yet, so defaults are set before the request
        // goes out.
        if (config.httpHost == null) {
            loadConfig();
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("action", "configure.get");
        map.put("uid", HSingApplication.getInstance().getUid());
        map.put("platform", "android");
        map.put("version", AppInfoUtil.getVersionName(HSingApplication.getInstance()));

        // newUI and bundleid are sent on every config request.
        map.put("newUI", 1);

        map.put("bundleid",HSingApplication.getInstance().getPackageName());

        HttpUtils.requestWithOptions(
                UrlConfig.webIndexUrl,
                "configure.get", HttpUtils.HttpMethod.POST, map,
                (resCode, content, tag, userTag) -> {
                    // Despite its name, this holds the decrypted config JSON text. It stays empty
                    // on any failure.
                    String lang = "";
                    if (resCode == 200) {

                        try {
                            JSONObject json = new JSONObject(content);
                            if (ResponseParser.isSuccess(json)) {
                                String responseData = json.optString("response_data");
                                // response_data is Base64 text. The decoded bytes are read as
                                // UTF-8 and decrypted with a key made from the MD5 of the package
                                // name.
                                lang = HashUtils.decrypt(new String(Base64Util.decode(responseData), "utf-8"),
                                        Md5Util.md5WithCharset(HSingApplication.getInstance().getPackageName(), "utf-8")
                                );
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Runs even when the request or the decryption failed. With empty text,
                    // parsing throws inside applyConfig and the earlier values stay.
                    applyConfig(lang);
                    // Event 5002 is posted after applyConfig in every case, so listeners can read
                    // the config once it arrives.
                    EventCenter.getInstance().post(new EventCenter.Event(5002));
                }, 0, null, null, 5, false);
    }

    public static void trackTimerEnd2(String event, HashMap<String, Object> map) {
        // Same login check and name prefix rule as trackSensors, but ends a Sensors timer instead
        // of tracking a plain event.
        if (HSingApplication.getInstance().getUid() == 0 ||
                !String.valueOf(HSingApplication.getInstance().getUid()).equals(SensorsDataAPI.sharedInstance().getLoginId())) {
            return;
        }

        JSONObject properties = new JSONObject(toSensorsProps(map));

        if (event.charAt(0) != '$' && !event.contains("sencli_")) {
            event = "sencli_"+ event;
        }
        SensorsDataAPI.sharedInstance()
                .trackTimerEnd(event, properties);
    }

    public static void fetchKtvTags() {
        // The flag is raised before the request, so callers can see that a load is in flight.
        ktvTagsLoading = true;
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("action", "KTV.getLiveTags");
        HttpUtils.request(UrlConfig.webIndexUrl, "KTV.getLiveTags", HttpUtils.HttpMethod.POST, map,new HttpUtils.ResultCallback() {
            @Override
            public void onResult(int resCode, String msg, int tag, Object userTag) {
                if (resCode == 200) {
                    try {
                        JSONObject json = new JSONObject(msg);
                        if (ResponseParser.isSuccess(json)) {
                            JSONArray songs = ResponseParser.getResponseArray(json);
                            ArrayList<TabKtv> tabs = ReportConfig.parseKtvTabs(songs);
                            // Tabs are only replaced, and the raw array only cached, when at least
                            // one tab parsed. An empty server list keeps the earlier tabs.
                            if (tabs.size() > 0) {
                                SettingsStore.getInstance().putString2(
                                        "key_ktv_config_layout", songs.toString());
                                config.ktvTabs = tabs;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // On a failed or empty reply with no tabs loaded, the cached array from an earlier
                // success is used. An empty cache string throws a JSONException, which is caught,
                // and the tabs stay empty.
                if (config.ktvTabs.isEmpty()) {
                    String storedConfig = SettingsStore.getInstance().getString2(
                            "key_ktv_config_layout", "");

                    try {
                        JSONArray songs = new JSONArray(storedConfig);
                        config.ktvTabs = ReportConfig.parseKtvTabs(songs);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Posted whether or not tabs were found, and the flag is cleared only after it.
                EventCenter.getInstance().post(new EventCenter.Event(5003));
                ktvTagsLoading = false;
            }
        }, 0, null);
    }

    public static void trackTimerStart2(String event) {
        // Uses the same prefix rule as trackTimerEnd2, so a matching end call names the same
        // event.
        if (HSingApplication.getInstance().getUid() == 0 ||
                !String.valueOf(HSingApplication.getInstance().getUid()).equals(SensorsDataAPI.sharedInstance().getLoginId())) {
            return;
        }

        if (event.charAt(0) != '$' && !event.contains("sencli_")) {
            event = "sencli_" + event;
        }

        SensorsDataAPI.sharedInstance()
                .trackTimerStart(event);
    }

    /**
     * Matches entranceName against fixed string literals. The matching names map to codes 1, 3, 4
     * and 5, while the literal checked first and any unmatched name give "0". No branch yields
     * "2". A null name throws.
     */
    public static String rechargeEntranceCode(String entranceName) {
        boolean isOther = entranceName.equals("\u5176\u4ed6");
        String code = "0";
        if (!isOther) {
            if (entranceName.equals("\u94b1\u5305")) {
                code = "1";
            } else if (entranceName.equals("\u793c\u7269\u9762\u677f")) {
                code = "3";
            } else if (entranceName.equals("\u4f59\u989d\u4e0d\u8db3\u5f39\u7a97")) {
                code = "4";
            } else if (entranceName.equals("\u4f1a\u5458\u4e2d\u5fc3")) {
                code = "5";
            }
        }
        return code;
    }

    public static void fetchAdjustConfig() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("action", "adjust.getAdjustConfig");
        // Reads ignore_acts from the Adjust config and turns each entry into a Sensors autotrack
        // exclusion.
        HttpUtils.request(UrlConfig.webIndexUrl, "adjust.getAdjustConfig", HttpUtils.HttpMethod.POST, map,
                (resCode, content, tag, userTag) -> {
                    if (resCode == 200) {
                        try {
                            JSONObject json = new JSONObject(content);
                            if (ResponseParser.isSuccess(json)) {
                                JSONArray ignoreActs = ResponseParser.getResponseObject(json).getJSONArray("ignore_acts");
                                // The set is cleared only after a successful reply, so a failed
                                // request keeps the earlier exclusions.
                                ignoredScreens.clear();
                                for (int i = 0; i < ignoreActs.length(); i++) {
                                    String name = ignoreActs.getString(i);
                                    try {
                                        // An entry with | names a fragment class, taken from the
                                        // text after the last |, and an entry without it names an
                                        // activity class. Example: a|b.C asks Sensors to ignore
                                        // fragment class b.C.
                                        if (name.contains("|")) {
                                            String[] parts = name.split("\\|");
                                            Class<?> clazz = Class.forName(parts[parts.length - 1]);
                                            if (clazz != null) {
                                                SensorsDataAPI.sharedInstance().ignoreAutoTrackFragment(clazz);
                                            }
                                        } else {
                                            // Class.forName throws when the class is missing from
                                            // the app. The catch below then keeps the whole entry,
                                            // such as a|b.C, as a screen name.
                                            Class<?> clazz = Class.forName(name);
                                            if (clazz != null) {
                                                SensorsDataAPI.sharedInstance().ignoreAutoTrackActivity(clazz);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // classes that can't be loaded are ignored by screen name instead
                                        ignoredScreens.add(name);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 0, null);
    }

    /**
     * Stores the register time as start time for the follow-up adjust events.
     */
    private static void markRegisterEvents() {
        // One time value is written to every se_, fir_ and sec_ key, so all follow-up windows in
        // trackPendingEvents are measured from the same moment. The two in-mic and in-talk keys
        // are reset to 0.
        long currentTimeMillis = System.currentTimeMillis();
        SettingsStore.getInstance().putLong2("key_in_mic5min", 0L);
        SettingsStore.getInstance().putLong2("key_in_talk5min", 0L);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.se_open_app), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.se_recharge), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.se_focus), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.se_publish), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.se_gift_redpack), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.se_gift), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.se_mci5), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.se_send_gift_room), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.se_focus5), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.se_talk5), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.se_rec_works), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.se_like), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.se_send_gift_works), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.se_kroom5), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.se_rroom5), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.se_see_work), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.se_see_room), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.se_see_recharge), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.se_see_pay), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.se_see_sing), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.se_rocket), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.fir_recharge), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.fir_focus), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.fir_publish), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.fir_gift_redpack), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.fir_gift), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.fir_mci5), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.fir_send_gift_room), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.fir_focus5), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.fir_talk5), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.fir_rec_works), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.fir_like), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.fir_send_gift_works), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.fir_kroom5), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.fir_rroom5), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.fir_see_work), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.fir_see_room), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.fir_see_recharge), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.fir_see_pay), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.fir_see_sing), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.fir_rocket), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.sec_open_app), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.sec_recharge), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.sec_focus), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.sec_publish), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.sec_gift_redpack), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.sec_gift), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.sec_mci5), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.sec_send_gift_room), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.sec_focus5), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.sec_talk5), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.sec_rec_works), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.sec_like), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.sec_send_gift_works), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.sec_kroom5), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.sec_rroom5), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.sec_see_work), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.sec_see_room), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.sec_see_recharge), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.sec_see_pay), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.sec_see_sing), currentTimeMillis);
        SettingsStore.getInstance().putLong2(HSingApplication.getResString(R.string.sec_rocket), currentTimeMillis);
    }

    /**
     * Loads the cached layout and sets default values before the server config arrives.
     */
    private static void loadConfig() {
        // Only the tabs and liveFeatureOn are read on a pool thread, so they may change after this
        // method returns. The other defaults below are set at once on the calling thread.
        ThreadPoolManager.getInstance().executeShort(() -> {
            try {
                // Uses the layout cached by the last parse, or the resource default when none is
                // cached.
                String layout = SettingsStore.getInstance().getString2("key_config_layout", ReportConfig.defaultLayout);
                JSONArray array = new JSONArray(layout);
                config.tabs = ReportConfig.parseMainTabs(array);
                // The default for showing live depends on UrlConfig.appName, but a value saved by
                // an earlier parse wins.
                boolean showLiveDefault = UrlConfig.appName.equals("singnow");
                config.liveFeatureOn = SettingsStore.getInstance().getBoolean2("key_show_live", showLiveDefault);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Time defaults are in milliseconds: 86400000 is 24 hours and 300000 is five minutes. A
        // click batch is sent every 30 events.
        config.httpReportFeq = 86400000;
        config.downloadSpeed = 50;
        config.downloadAgentTime = 86400000;
        config.mvUploadType = 1;
        config.songUploadType = 0;
        config.radioQa = 0;
        config.radioVideoQa = 0;
        config.clickReportEnabled = true;
        config.clickReportFeq = 300000;
        config.clickReportCount = 30;
        config.hotFamilyMonthly = true;
        config.hotFamilyWeekly = true;
        config.newFamily = true;
        // httpHost is set last and is non-null from here on, which is what fetchConfig checks
        // before calling this.
        config.httpHost = UrlConfig.domain;
    }

    public static boolean isBackup() {
        // A nonzero backupTime, set by recordBackupSwitch, means backup mode is on.
        long backupTime = SettingsStore.getInstance().getLong2("backupTime", 0L);
        LogUtil.logWarn("TEST", "isBackup " + (backupTime != 0L));
        return backupTime != 0L;
    }

    /**
     * Only one instance is used in the code shown: ReportUtil.config. parse changes that object
     * and returns it rather than building a new one. Times the server sends in seconds are stored
     * in milliseconds.
     */
    public static class ReportConfig {


        /**
         * Read from resources when this class is first loaded, which happens when ReportUtil
         * creates its config, so ResourceHelper must be ready by then.
         */
        public static final String defaultLayout = ResourceHelper.getInstance().getString(R.string.default_config_layout);

        /**
         * Interval in milliseconds for handler message 1. A value of 0 stops the HTTP log timer
         * from being rescheduled.
         */
        private int httpReportFeq;
        /**
         * Number of saved HTTP log lines that triggers flushHttpLog.
         */
        private int httpReportCount;
        /**
         * Actions whose HTTP results are logged. Null or empty lets saveHttpLog log every action.
         */
        public ArrayList<String> httpReportActions;
        public int payType = 0 ;

        public ArrayList<TabMain> tabs = new ArrayList<TabMain>();
        public ArrayList<TabKtv> ktvTabs = new ArrayList<TabKtv>();
        public int ktvRate;
        public int videoKtvRate;
        public int ktvRateMin;
        public int videoKtvRateMin;
        public int mvUploadType;
        public int songUploadType;
        public int downloadSpeed;
        public int downloadAgentTime;
        public boolean showTicket;

        public int radioQa;
        public int radioVideoQa;

        /**
         * Language package passed to ResourceHelper in applyConfig.
         */
        private String langPkg;
        private String avatarImgResource;
        private String avatarConfig;
        private String avatarPatch;

        private String backupAvatarImgResource;
        private String backupAvatarConfig;
        private String backupAvatarPatch;

        /**
         * When false, reportCustomEvent drops events and the handler stops rescheduling message 2.
         */
        public boolean clickReportEnabled;
        /**
         * Timer interval in milliseconds for click batches, where 0 leaves only the count trigger.
         */
        public int clickReportFeq;
        /**
         * Batch size that triggers flushClickReports.
         */
        public int clickReportCount;

        public String roomPkMsg;
        public boolean roomPk;
        public String roomPkSid;
        public boolean liveFeatureOn;
        public String httpHost;

        public String sensitivePath;

        public String vvsConfig;

        public boolean coinsMerchant;

        public boolean familyTab;
        public boolean hotFamilyWeekly;
        public boolean hotFamilyMonthly;
        public boolean newFamily;

        public boolean reportArc;
        /** The key that the sensitive-word file is XOR-coded with. */
        public String xorKey;

        /**
         * A missing key reads as 0 and so gives false. The method returns true for any non-null
         * object, so parse caches every family object it gets.
         */
        private static boolean parseFamilyConfig(ReportConfig config, JSONObject object) {

            if (object == null)
                return false;

            int tab = object.optInt("familyTab");
            int hotWeekly = object.optInt("hotFamilyWeekly");
            int hotMonthly = object.optInt("hotFamilyMonthly");
            int newFamily = object.optInt("newFamily");

            config.familyTab = tab == 1;
            config.hotFamilyWeekly = hotWeekly == 1;
            config.hotFamilyMonthly = hotMonthly == 1;
            config.newFamily = newFamily == 1;

            return true;
        }

        public static ReportConfig parse(JSONObject expObj) {
            ReportConfig config = ReportUtil.config;

            // The server gives seconds, so 60 becomes 60000 ms. optInt returns 0 for a missing
            // key, which makes a reply without these fields turn off the HTTP log timer.
            config.httpReportFeq = expObj.optInt("http_reportFeq") * 1000;
            config.httpReportCount = expObj.optInt("http_reportCnt");

            JSONArray reportActions = expObj.optJSONArray("http_reportAction");
            // The list is rebuilt on every parse. An item that cannot be read is skipped.
            config.httpReportActions = new ArrayList<>();
            if (reportActions != null) {
                for (int i = 0, ii = reportActions.length(); i < ii; i ++) {
                    try {
                        String a = reportActions.getString(i);
                        config.httpReportActions.add(a);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


            //pay_type
            config.payType = expObj.optInt("pay_type");
            config.ktvRate = expObj.optInt("KtvRate");
            config.ktvRateMin = expObj.optInt("KtvRate_min");
            config.videoKtvRate = expObj.optInt("videoKtvRate");
            config.videoKtvRateMin = expObj.optInt("videoKtvRate_min");
            config.langPkg = expObj.optString("lang_pkg");

            // Missing keys read as 0 and replace the loadConfig defaults, for example a
            // downloadSpeed of 50 becomes 0.
            config.downloadSpeed = expObj.optInt("downloadSpeed");
            config.downloadAgentTime = expObj.optInt("downloadAgentTime") * 1000;
            config.showTicket = expObj.optInt("show_ticket") == 1;


            // The layout is cached and applied only when at least one tab parses, so an empty
            // array keeps the earlier tabs.
            JSONArray dataJson = expObj.optJSONArray("layout");
            if (dataJson != null) {
                ArrayList<TabMain> tabs = parseMainTabs(dataJson);
                if (tabs.size() > 0) {
                    SettingsStore.getInstance().putString2(
                            "key_config_layout", dataJson.toString());
                    config.tabs = tabs;
                }
            }

            JSONObject familyObj = expObj.optJSONObject("family");
            if (familyObj != null) {
                if (parseFamilyConfig(config, familyObj)) {
                    SettingsStore.getInstance().putString2(
                            "key_clan_config_layout", familyObj.toString());
                }
            }

            config.mvUploadType = expObj.optInt("mv_upload_type");
            config.songUploadType = expObj.optInt("song_upload_type");

            // If avatar_resource is present but not an object, getJSONObject throws, the exception
            // is caught and the avatar fields keep their values.
            if (expObj.has("avatar_resource")) {
                try {
                    JSONObject avatarResJson = expObj.getJSONObject("avatar_resource");
                    if (avatarResJson != null) {
                        config.avatarImgResource = avatarResJson.optString("imgResource");
                        config.avatarConfig = avatarResJson.optString("config");
                        config.avatarPatch = avatarResJson.optString("patch");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (expObj.has("avatar_resource_backup")) {
                try {
                    JSONObject avatarResJson = expObj.getJSONObject("avatar_resource_backup");
                    if (avatarResJson != null) {
                        config.backupAvatarImgResource = avatarResJson.optString("imgResource");
                        config.backupAvatarConfig = avatarResJson.optString("config");
                        config.backupAvatarPatch = avatarResJson.optString("patch");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (expObj.has("radio_report")) {
                try {
                    JSONObject radioReportJson = expObj.getJSONObject("radio_report");
                    if (radioReportJson != null) {
                        config.radioVideoQa = radioReportJson.optInt("radio_v_qa");
                        config.radioQa = radioReportJson.optInt("radio_qa");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Without click_report, the click settings keep their earlier values rather than
            // dropping to 0.
            JSONObject jsonObj = expObj.optJSONObject("click_report");
            if (jsonObj != null) {
                config.clickReportEnabled = (jsonObj.optInt("flag") == 1);
                // reportFeq is in seconds. 0 leaves only the count trigger, since both the
                // scheduling code and the handler skip a zero delay.
                config.clickReportFeq = jsonObj.optInt("reportFeq") * 1000;
                config.clickReportCount = jsonObj.optInt("reportCnt");
            }

            config.roomPkMsg = expObj.optString("room_pk_msg");
            config.roomPk = (expObj.optInt("roompk") == 1);
            config.roomPkSid = expObj.optString("room_pk_sid");

            // An empty http_host keeps the current host, which is UrlConfig.domain after
            // loadConfig.
            String host = expObj.optString("http_host");
            if (!TextUtils.isEmpty(host)) {
                config.httpHost = host;
            }

            config.liveFeatureOn = expObj.optBoolean("live_feature_on");

            config.sensitivePath = expObj.optString("sensitive_path");

            config.vvsConfig = expObj.optString("vvs");

            // Saved so that loadConfig can restore the live flag at the next start, before the
            // server replies.
            SettingsStore.getInstance().putBoolean2("key_show_live", config.liveFeatureOn);

            config.coinsMerchant = expObj.optBoolean("is_coins_merchant");

            config.reportArc = expObj.optInt("report_arc") == 1;
            config.xorKey = expObj.optString("xor_key");

            return config;
        }

        /**
         * Items that fail to read are skipped, so the result can be shorter than the input.
         */
        private static ArrayList<TabKtv> parseKtvTabs(JSONArray ktvTabs) {
            ArrayList<TabKtv> tabs = new ArrayList<TabKtv>();
            for (int i = 0; i < ktvTabs.length(); i++) {
                try {
                    JSONObject tab = ktvTabs.getJSONObject(i);
                    tabs.add(TabKtv.parseFromJson(tab));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return tabs;
        }

        private static ArrayList<TabMain> parseMainTabs(JSONArray tabs) {
            ArrayList<TabMain> mainTabs = new ArrayList<TabMain>();
            for (int i = 0; i < tabs.length(); i++) {
                try {
                    JSONObject tab = tabs.getJSONObject(i);
                    mainTabs.add(TabMain.parseFromJson(tab));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return mainTabs;
        }

        /**
         * Called by the static block below so that tabs are filled before any config has been
         * fetched or loaded.
         */
        public void loadDefaultLayout() {
            try {
                JSONArray array = new JSONArray(
                        ResourceHelper.getInstance().getString(R.string.default_config_layout));
                tabs = parseMainTabs(array);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restarts the click timer from now, then sends the file contents from a pool thread.
     * reportCount is reset at once, before that task reads the file.
     */
    private static synchronized void flushClickReports() {
        reportHandler.removeMessages(2);
        if (config.clickReportFeq != 0) {
            reportHandler.sendEmptyMessageDelayed(2, config.clickReportFeq);
        }

        ThreadPoolManager.getInstance().executeShort(
                () -> {
                    List<String> lines = readReportFile();
                    // An empty or missing file sends nothing and is not deleted.
                    if (lines.size() > 0) {
                        JSONObject json = new JSONObject();
                        JSONArray array = new JSONArray();
                        for(String l : lines) {
                            // Blank lines and lines that are not valid JSON are skipped, so one
                            // bad record does not stop the batch.
                            if (TextUtils.isEmpty(l.trim())) {
                                continue;
                            }

                            try {
                                JSONObject obj = new JSONObject(l);
                                array.put(obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            json.put("item", array);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The batch goes out through sendLog, and the file is deleted right after,
                        // whatever the server answers.
                        sendReport("click_report", json.toString());
                        deleteReportFile();
                    }
                });

        reportCount = 0;
    }

    private static void appendReport(String what) {
        ThreadPoolManager.getInstance().executeShort(() -> {
            // Written on a pool thread with the append flag set. readReportFile later treats each
            // line of the file as one record.
            FileUtil.saveStringToFile(getReportFile(), what, true);
        });
    }

    /**
     * Static fields start in textual order. This runs after the fields above it, and the static
     * block fills the default tabs before any method can use config.
     */
    private static ReportConfig config = new ReportConfig();
    static { config.loadDefaultLayout(); }

    /**
     * Runs on the main looper, so the timed flushes start on the main thread. Message 1 sends the
     * HTTP log and message 2 the click batch, and each reschedules itself with its own interval.
     */
    private static Handler reportHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    flushHttpLog();
                    // The HTTP log timer first starts when saveHttpLog reaches httpReportCount,
                    // and after that it repeats while httpReportFeq is nonzero.
                    if (config.httpReportFeq != 0) {
                        reportHandler.sendEmptyMessageDelayed(1, config.httpReportFeq);
                    }
                    break;
                case 2:
                    flushReports();
                    // Rescheduling stops once click reporting is turned off or the interval is 0.
                    if (config.clickReportEnabled && config.clickReportFeq != 0) {
                        reportHandler.sendEmptyMessageDelayed(2, config.clickReportFeq);
                    }
                    break;
            }
        }
    };

    /**
     * Lines saved since the last flush. It is stored under httplogcount, so initHttpLog can
     * restore it after a restart.
     */
    private static int httpLogCount;
    /**
     * Null until initHttpLog runs, and saveHttpLog and flushHttpLog do nothing while it is null.
     */
    private static File httpLogFile;
    public static void saveHttpLog(String action, int httpCode, String httpMsg, int resCode, String msg,
                                   String remoteIp, long dnsTime, long httpTime, String nowStr) {
        // A non-empty action list works as an allow-list. Other actions are not logged.
        if (config.httpReportActions != null
                && !config.httpReportActions.isEmpty()
                && !config.httpReportActions.contains(action)) {
            return;
        }

        if (httpLogFile == null) {
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("action", action);
            params.put("httpcode", httpCode);
            params.put("httpmsg", httpMsg);
            params.put("rescode", resCode);
            params.put("errmsg", msg);
            params.put("duration", httpTime);
            params.put("remote_addr", remoteIp);
            params.put("dns_lookup", dnsTime);
            params.put("local_time", nowStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String p = params.toString();
        // Lines end in \r\n because flushHttpLog splits the file on that sequence.
        final String line = p + "\r\n";

        ThreadPoolManager.getInstance().executeShort(
                new Runnable() {
                    @Override
                    public void run() {
                        // This takes the same lock as the static synchronized methods, so a flush
                        // cannot clear the file or counter in the middle of an append.
                        synchronized (ReportUtil.class) {
                            FileUtil.saveStringToFile(httpLogFile, line, true);
                            httpLogCount ++;
                            // A count of 0 from the server makes every saved line flush at once.
                            // The timer is then restarted from now, and a zero interval delivers
                            // message 1 at once.
                            if (config != null && httpLogCount >= config.httpReportCount) {
                                reportHandler.removeMessages(1);
                                flushHttpLog();
                                reportHandler.sendEmptyMessageDelayed(1, config.httpReportFeq);
                            }

                            AppPrefs.getInstance3().putInt("httplogcount", httpLogCount);
                        }
                    }
                });

    }

    public static synchronized void flushHttpLog() {
        if (httpLogFile == null) {
            return;
        }

        // The counter and file are reset before the lines are sent, so lines saved later start a
        // new batch.
        httpLogCount = 0;

        String allLines = FileUtil.readFile(httpLogFile, false).trim();
        // The file is truncated even when its contents turn out empty, so a flush always leaves an
        // empty file.
        FileUtil.saveStringToFile(httpLogFile, "", false);
        if(TextUtils.isEmpty(allLines)) {
            return;
        }

        // Each line is parsed as its own JSON object, and lines that fail are skipped. The array
        // is sent as a string under http_monitor.
        String[] lines =  allLines.split("\r\n");
        JSONArray array = new JSONArray();
        for(int i = 0; i < lines.length; i ++) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(lines[i]);
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        sendReport("http_monitor", array.toString());
    }

    public static void initHttpLog() {
        // The file name includes the uid at call time, so it should be called once the user is
        // known and again after the user changes.
        httpLogFile = new File(FileUtil.logPath(), "httplog_" + HSingApplication.getInstance().getUid());
        httpLogCount = AppPrefs.getInstance3().getInt("httplogcount", 0);
    }

    public static void reportRocket(final int type, String callback) {
        // The receive time in seconds is taken on the calling thread, so the time spent waiting in
        // the pool does not shift it.
        long rServerTime = System.currentTimeMillis() / 1000L ;
        ThreadPoolManager.getInstance().executeLong(
                new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, Object> par = new HashMap<String, Object>();
                        par.put("uid", HSingApplication.getInstance().getUid());
                        par.put("token", HSingApplication.getInstance().getToken());
                        par.put("action", "rocket.appReport");

                        KRoomInfo roomInfo = RoomRouter.getCurrentRoom();
                        // rid is only sent while RoomRouter has a current room.
                        if (roomInfo != null) {
                            par.put("rid",roomInfo.getRoomId());
                        }

                        par.put("platform","2");
                        par.put("rocket_type", type);
                        par.put("received_msg_time", rServerTime);
                        JSONObject extra = new JSONObject();
                        try {
                            extra.put("callback",callback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // callback is wrapped in a JSON object and sent as that object's string.
                        par.put("extra_data", extra.toString());
                        HttpUtils.request("http://rocket.service.example/index.php", "rocket.appReport",
                                HttpUtils.HttpMethod.POST, par, null, 0, null);
                    }
                });

    }

    public static void reportHeadset(String name, String type, boolean hasHeadset) {
        HashMap<String, String> reportMap = new HashMap<String, String>();
        // The headset state picks the key name, headset or noHeadset, and type is the value under
        // either.
        if (hasHeadset) {
            reportKeyValue(name, "headset", type);
        } else {
            reportKeyValue(name, "noHeadset", type);
        }
    }
}
