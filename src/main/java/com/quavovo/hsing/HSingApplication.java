package com.quavovo.hsing;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quavovo.hsing.async.WorkUploader;
import com.quavovo.hsing.model.NearbyFriend;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.service.HSingService;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.AppBootstrap;
import com.quavovo.hsing.utils.AppInfoUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.UserInfoManager;

import java.util.ArrayList;

/**
 * The application: holds the signed-in session (uid, token, login data), the app-wide flags, the
 * foreground state and the bound media and network services, and runs the start path
 * (AppBootstrap) in onCreate. Static lookups of strings, colours and drawables go through the
 * single instance.
 */
public class HSingApplication extends Application implements ViewModelStoreOwner {

    private static HSingApplication instance;

    /** Signed-in user id, 0 when nobody is signed in. */
    public static int uid;
    /** Counts launches through StartActivity; 0 means the process was restored without it. */
    public static int activityCount;
    /** False while the user logs in by hand, so that the automatic relogin waits. */
    public static boolean allowLogin = true;
    /** True while the floating mini K-room is on screen; its overlay is checked again then. */
    public static boolean miniKroomShowing;
    public static long uploadingTimeSpan;
    public static int uploadProgress;
    public static long uploadBanTime;
    public static DisplayImageOptions defaultDisplayOptions;
    /** Show-once flags of the mobile-traffic tips, one index per place that shows one. */
    private static final boolean[] trafficTipFlags = new boolean[8];

    private String token;
    public int loginType;
    public int loginStep;
    /** 1 while signed in (setLogined), otherwise 0. */
    public int loginState;
    public String loginNumber;
    public String loginPassword;
    public String account;
    public long lastLoginTime;
    public long loginTime;
    public long lastActiveTime;
    public double latitude;
    public double longitude;
    public ArrayList<NearbyFriend> nearbyFriends = new ArrayList<>();
    public boolean pendingFirstRefresh;
    public int sessionState;
    public Object sessionInfo;
    public Object sessionExtra;
    private int sessionType;
    private Object sessionData;
    private int bundleVersion;
    private boolean chatOnline;
    private String latestActivityName;
    private String pendingActivityName;
    private Intent pendingIntent;
    private int startedActivities;
    private final ViewModelStore viewModelStore = new ViewModelStore();
    private final AppState appState = new AppState();

    private MediaService mediaService;
    private HSingService hSingService;

    private final ServiceConnection mediaConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Only the service's own binder hands out the service (a host may pass none).
            mediaService = binder instanceof MediaService.LocalBinder ? ((MediaService.LocalBinder) binder).getService() : null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mediaService = null;
        }
    };

    private final ServiceConnection networkConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            hSingService = binder instanceof HSingService.LocalBinder ? ((HSingService.LocalBinder) binder).getService() : null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            hSingService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ForegroundCounter());
        AppBootstrap.Companion.init();
    }

    /**
     * The app's own part of the start: the image loader, and the network and media services.
     */
    public static void init(Context context) {
        HSingApplication app = (HSingApplication) context.getApplicationContext();
        if (!ImageLoader.getInstance().isInited()) {
            defaultDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app)
                    .defaultDisplayImageOptions(defaultDisplayOptions).build());
        }
        // The report settings' defaults (the web pages' host among them), before the server's config comes.
        ReportUtil.reloadConfig();
        app.bindService(new Intent(app, HSingService.class), app.networkConnection, Context.BIND_AUTO_CREATE);
        app.bindService(new Intent(app, MediaService.class), app.mediaConnection, Context.BIND_AUTO_CREATE);
    }

    public static HSingApplication getInstance() {
        return instance;
    }

    public static HSingApplication getContext() {
        return getInstance();
    }

    public static HSingApplication getAppContext() {
        return getInstance();
    }

    public static HSingApplication appContext() {
        return getInstance();
    }

    public static String getResString(int resId) {
        return instance.getResources().getString(resId);
    }

    public static String getStringById(int resId) {
        return getResString(resId);
    }

    public static String getAppString(int resId) {
        return getResString(resId);
    }

    public static String getStringRes(int resId) {
        return getResString(resId);
    }

    public static int getResColor(int resId) {
        return ContextCompat.getColor(instance, resId);
    }

    public static int getAppColor(int resId) {
        return getResColor(resId);
    }

    public static int getColorById(int resId) {
        return getResColor(resId);
    }

    public static int getColorRes(int resId) {
        return getResColor(resId);
    }

    public static int getColorValue(int resId) {
        return getResColor(resId);
    }

    public static Drawable getResDrawable(int resId) {
        return ContextCompat.getDrawable(instance, resId);
    }

    public static boolean[] getTrafficTipFlags() {
        return trafficTipFlags;
    }

    public static boolean[] getTipFlags() {
        return getTrafficTipFlags();
    }

    public static boolean[] getRequestFlags() {
        return getTrafficTipFlags();
    }

    public static boolean[] getFlags() {
        return getTrafficTipFlags();
    }

    public static boolean[] getPlayFlags() {
        return getTrafficTipFlags();
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int userId) {
        uid = userId;
    }

    public int getUserId() {
        return getUid();
    }

    public int getMyUid() {
        return getUid();
    }

    public int getCurrentUid() {
        return getUid();
    }

    public int getLoginUid() {
        return getUid();
    }

    /** A live room's id is its anchor's uid. */
    public int getRoomId() {
        return getUid();
    }

    public int getAppId() {
        return getUid();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccessToken() {
        return getToken();
    }

    public void setLogined(boolean logined) {
        // A signed-in session starts here: the Discover feed loads on its first visit.
        if (logined && loginState != 1) {
            pendingFirstRefresh = true;
        }
        loginState = logined ? 1 : 0;
    }

    public boolean isLoggedIn() {
        return loginState == 1;
    }

    /** A purchased VIP membership, as the server reports it in the user's own info. */
    public boolean isPurchased() {
        UserInfo self = uid == 0 ? null : UserInfoManager.getInstance().getSelfUserInfo();
        return self != null && self.isVip();
    }

    public boolean isForeground() {
        return startedActivities > 0;
    }

    public boolean isInForeground() {
        return isForeground();
    }

    public boolean isAppForeground() {
        return isForeground();
    }

    public boolean isInBackground() {
        return !isForeground();
    }

    public void setChatOnline(boolean online) {
        chatOnline = online;
    }

    public boolean isChatOnline() {
        return chatOnline;
    }

    public MediaService getMediaService() {
        return mediaService;
    }

    public HSingService getService() {
        return hSingService;
    }

    public HSingService getHSingService() {
        return getService();
    }

    public WorkUploader getUploadHelper() {
        return new WorkUploader();
    }

    public SettingsStore getAppSettings() {
        return SettingsStore.getInstance();
    }

    public String getPendingActivityName() {
        return pendingActivityName;
    }

    public void setPendingActivityName(String name) {
        pendingActivityName = name;
    }

    public Intent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(Intent intent) {
        pendingIntent = intent;
    }

    /** The newest event banner's name, shown as the hot-event line of the message list. */
    public void setLatestActivityName(String name) {
        latestActivityName = name;
    }

    public String getHotEventTip() {
        return latestActivityName == null ? "" : latestActivityName;
    }

    public int getBundleVersion() {
        return bundleVersion;
    }

    public void setSessionType(int type) {
        sessionType = type;
    }

    public void setSessionData(Object data) {
        sessionData = data;
    }

    public int getVersionCode() {
        return AppInfoUtil.getVersionCode(this);
    }

    /** The version code, which the work tag records (PlaybackActivity). */
    public int appVersion() {
        return getVersionCode();
    }

    /** App-wide states that a screen marks while its work runs (a share in progress). */
    public AppState getAppState() {
        return appState;
    }

    public static class AppState {
        private boolean sharing;

        public void setSharing(boolean sharing) {
            this.sharing = sharing;
        }
    }

    @Override
    public ViewModelStore getViewModelStore() {
        return viewModelStore;
    }

    /**
     * Keeps ActivityLauncher's stack of open activities, and counts started activities to tell
     * foreground from background.
     */
    private class ForegroundCounter implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ActivityLauncher.registerActivity(activity, activity.getClass().getCanonicalName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The media service is bound at the start, and started too once an activity is in front
            // (Android refuses a start from the background): its onStartCommand makes the player's
            // playlist, handler and receiver, and later starts only return.
            if (startedActivities++ == 0) {
                startService(new Intent(HSingApplication.this, MediaService.class));
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            ActivityLauncher.setCurrentActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityLauncher.unregisterActivity(activity);
        }
    }
}
