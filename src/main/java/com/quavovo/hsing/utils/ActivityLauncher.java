package com.quavovo.hsing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.MainActivity;
import com.quavovo.hsing.activity.PaymentWebActivity;
import com.quavovo.hsing.activity.StartActivity;
import com.quavovo.hsing.activity.WalletActivity;
import com.quavovo.hsing.model.Banner;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Opens screens and keeps the stack of open activities: every activity is registered when it is
 * created (HSingApplication's lifecycle callbacks, BasicActivity) and dropped when destroyed; the
 * last resumed one is the current activity. Also opens the wallet, in-app links and the pages
 * that pushes name.
 */
public class ActivityLauncher {

    private static final List<Activity> activities = new ArrayList<>();
    private static final List<String> names = new ArrayList<>();
    private static Activity currentActivity;

    protected ActivityLauncher() {
    }

    public static synchronized void registerActivity(Activity activity, String name) {
        if (!activities.contains(activity)) {
            activities.add(activity);
            names.add(name);
        }
    }

    public static synchronized void unregisterActivity(Activity activity) {
        int index = activities.indexOf(activity);
        if (index >= 0) {
            activities.remove(index);
            names.remove(index);
        }
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /** Whether another activity of the same screen was open already. */
    public static synchronized boolean isActivityRegistered(Activity activity) {
        String name = activity.getClass().getCanonicalName();
        for (Activity open : activities) {
            if (open != activity && open.getClass().getCanonicalName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static synchronized void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /** The newest open activity that is not finishing, or null. */
    public static synchronized Activity getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** The resumed activity, else the top one. */
    public static synchronized Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity : getTopActivity();
    }

    public static Activity currentActivity() {
        return getCurrentActivity();
    }

    public static synchronized Activity getActivityByName(String className) {
        for (Activity activity : activities) {
            if (activity.getClass().getName().equals(className)) {
                return activity;
            }
        }
        return null;
    }

    public static synchronized String getActivityNames() {
        return TextUtils.join("\n", names);
    }

    /** Forgets every registered activity, as at a fresh launch. */
    public static synchronized void clearActivityStack() {
        activities.clear();
        names.clear();
        currentActivity = null;
    }

    public static void finishAll() {
        List<Activity> open;
        synchronized (ActivityLauncher.class) {
            open = new ArrayList<>(activities);
        }
        for (Activity activity : open) {
            activity.finish();
        }
    }

    public static boolean isForeground(Activity activity) {
        return activity != null && activity == currentActivity && HSingApplication.getInstance().isForeground();
    }

    public static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** Starts the intent from the context; outside an activity it opens a new task. */
    public static void startActivity(Context context, Intent intent) {
        if (context == null) {
            context = HSingApplication.getInstance();
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, Intent intent) {
        startActivity(context, intent);
    }

    public static void launch(Context context, Intent intent) {
        startActivity(context, intent);
    }

    public static void startActivityWithContext(Context context, Intent intent) {
        startActivity(context, intent);
    }

    /** Starts the intent from the top activity, or from the application when none is open. */
    public static void startActivity(Intent intent) {
        startActivity(getTopActivity(), intent);
    }

    public static void start(Intent intent) {
        startActivity(intent);
    }

    public static void launch(Intent intent) {
        startActivity(intent);
    }

    public static void startActivityInApp(Intent intent) {
        startActivity(intent);
    }

    public static void startSing(Intent intent) {
        startActivity(intent);
    }

    /** Opens the recording screen to sing with the user whose chorus part it is. */
    public static void startWithUid(Intent intent, int chorusUid) {
        intent.putExtra("extra_chorus_uid", chorusUid);
        startActivity(intent);
    }

    public static void startActivityWithUid(Intent intent, int chorusUid) {
        startWithUid(intent, chorusUid);
    }

    public static void startActivityForUid(Intent intent, int chorusUid) {
        startWithUid(intent, chorusUid);
    }

    public static void startSingWithChorus(Intent intent, int chorusUid) {
        startWithUid(intent, chorusUid);
    }

    /** Starts the activity class named in full, with the intent's extras. */
    public static void launchByName(Context context, String className, Intent intent) {
        intent.setClassName(context, className);
        startActivity(context, intent);
    }

    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        startActivity(context, intent);
    }

    /** Opens an in-app link path such as "wallet" or "songLibrary" (the part after "app://"). */
    public static boolean openPath(String path) {
        return Banner.goToAppUrl("app://" + path, false);
    }

    public static boolean handleGoto(String target) {
        return openPath(target);
    }

    /** A deep link: its path and query name the in-app page. */
    public static boolean openUri(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (uri.getQuery() != null) {
            path += "?" + uri.getQuery();
        }
        return openPath(path);
    }

    /**
     * Opens the top-up: the recharge screen when the server config's rechargeType is 1, the web
     * recharge centre otherwise. The entrance names where the user came from, for the reports.
     */
    public static void startWallet(Context context, int type, String entrance, String params) {
        if (ReportUtil.getConfig().payType == 1) {
            startRecharge(context, type, entrance, params);
        } else {
            startRechargeCenter(context, type, true, entrance, params);
        }
    }

    public static void startWallet(Context context, int type) {
        startWallet(context, type, "其他", null);
    }

    public static void startRecharge(Context context, int type, String entrance, String params) {
        Intent intent = new Intent(HSingApplication.getInstance(), WalletActivity.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_entrance", entrance);
        intent.putExtra("extra_params", params);
        startActivity(context, intent);
    }

    public static void startRechargeCenter(Context context, int type, boolean fullWeb, String entrance, String params) {
        Intent intent = new Intent(HSingApplication.getInstance(), PaymentWebActivity.class);
        intent.putExtra("base_webview_url", UrlConfig.paymentUrl + (params == null ? "" : params));
        intent.putExtra("extra_full_web", fullWeb);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_entrance", entrance);
        startActivity(context, intent);
    }

    public static void startRecharge(Context context, String entrance) {
        startWallet(context, 0, entrance, null);
    }

    public static void openWallet(Context context, String entrance) {
        startRecharge(context, entrance);
    }

    public static void openPage(Context context, String entrance) {
        startRecharge(context, entrance);
    }

    public static void showDialog(Context context, String entrance) {
        startRecharge(context, entrance);
    }

    /** Reports that a pay popup led the user on, under its entrance name. */
    public static void logPopup(Context context, String entrance) {
        HashMap<String, String> map = new HashMap<>();
        map.put("click_content", entrance);
        ReportUtil.trackAppClick(map);
    }

    /**
     * Opens the page that a push names: {"controller": "<activity class>", other keys as
     * extras}. While the app runs it opens at once; otherwise the app starts and MainActivity
     * opens the page once it is up.
     */
    public static void handlePayload(String payload, String pushId, int pushCategory) {
        String controller;
        Intent intent = new Intent();
        try {
            JSONObject json = new JSONObject(payload);
            controller = json.optString("controller");
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                } else if (value instanceof Long) {
                    intent.putExtra(key, (Long) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, (Boolean) value);
                } else {
                    intent.putExtra(key, String.valueOf(value));
                }
            }
        } catch (JSONException e) {
            return;
        }
        if (TextUtils.isEmpty(controller)) {
            return;
        }
        intent.putExtra("extra_push_id", pushId);
        intent.putExtra("extra_push_category", pushCategory);
        if (getActivityByName(MainActivity.class.getName()) != null) {
            launchByName(getCurrentActivity() != null ? getCurrentActivity() : HSingApplication.getInstance(), controller, intent);
        } else {
            HSingApplication app = HSingApplication.getInstance();
            app.setPendingActivityName(controller);
            app.setPendingIntent(intent);
            Intent start = new Intent(app, StartActivity.class);
            startActivity(app, start);
        }
    }
}
