/*
 * Launch screen that obtains storage permission, prepares the app and routes the user onward.
 * onCreate sets up the window, locale and event registration and, on Android 6.0 and later,
 * requests write-external-storage permission if it is missing. initApp then runs from
 * onRequestPermissionsResult or onResume, guarded by the initialized and waitingPermission flags.
 * initApp clears temp folders and the activity stack, records version changes and calls
 * navigateAfterSplash, which opens the guide after 2 seconds when the stored version is 0 and
 * otherwise tries auto-login. Auto-login posts EventBus event 120, which this screen's onEvent
 * turns into opening MainActivity and starting the session.
 */
package com.quavovo.hsing.activity;

import JNI.pack.ProtoInterface;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.db.AccountDbHelper;
import com.quavovo.hsing.db.DbHelperManager;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.GTAccount;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.AppBootstrap;
import com.quavovo.hsing.utils.AppInfoUtil;
import com.quavovo.hsing.utils.AppStateReset;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.LocaleUtils;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.SessionUtils;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.utils.UpdateUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.login.GoogleLoginHolder;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.LoadingDialog;

import io.agora.rtc.R;

import java.util.Locale;

/**
 * 啟動頁面
 */
public class StartActivity extends AppCompatActivity implements EventBus.EventListener {

    private static final String TAG = StartActivity.class.getSimpleName();
    /**
     * Posts the delayed guide navigation; onDestroy clears all its callbacks so a destroyed screen
     * never launches the guide.
     */
    private final Handler handler = new Handler();
    private ConfirmDialog permissionDialog;
    /**
     * Set true at the start of initApp; onResume's fallback path runs initApp only while this is
     * still false.
     */
    private boolean initialized;
    private GoogleLoginHolder loginDialogHelper;
    private LoadingDialog loadingDialog;
    /**
     * True from the storage request in onCreate until the permission is seen granted; while true,
     * onResume rechecks the permission instead of running initApp directly, which covers the user
     * granting it in system settings.
     */
    private boolean waitingPermission;

    /**
     * Picks the first screen for users who cannot be auto-logged in. No saved account, or
     * loginType 1, goes to AccountLoginActivity; any other loginType goes to GuideActivity. Called
     * only from loginWithSavedAccount when the latest account has no password.
     */
    private Intent createNextIntent() {
        Intent intent = new Intent();
        GTAccount account = AccountDbHelper.getInstance(HSingApplication.getInstance()).getLatestAccount();
        if (account != null) {
            if (account.loginType != 1) {
                intent.setClass(HSingApplication.getInstance(), GuideActivity.class);
            } else {
                intent.setClass(HSingApplication.getInstance(), AccountLoginActivity.class);
            }
        } else {
            intent.setClass(HSingApplication.getInstance(), AccountLoginActivity.class);
        }
        return intent;
    }

    /**
     * Sets initialized first so a later onResume does not start setup again. Folder cleanup, stack
     * clearing and state reset come before checkVersionUpdate and navigateAfterSplash, so
     * navigation happens last.
     */
    private void initApp() {
        initialized = true;
        FileUtil.createFolders();
        FileUtil.deleteTempFile(UrlConfig.mySongDir);
        FileUtil.deleteTempFile(UrlConfig.songFriendsDir);
        FileUtil.deleteTempFile(UrlConfig.accompanyDir);
        FileUtil.deleteTempFile(FileUtil.gameApkPath());
        FileUtil.deleteTempFile(FileUtil.kmultiSeatPath());
        FileUtil.deleteTempFile(FileUtil.commonSvgaPath());
        FileUtil.deleteTempFile(FileUtil.svgaPath());
        LogUtil.logVerbose(TAG, "剛啟動RC時--All Activities names\n" + ActivityLauncher.getActivityNames());
        ActivityLauncher.clearActivityStack();
        AppStateReset.resetAppState();

        ProtoInterface.getInstance().startKeepLive();

        //获取tags列表
        ReportUtil.fetchKtvTags();
        DbHelperManager.getInstance(getApplicationContext()).checkPublicDb();
        checkVersionUpdate();
        navigateAfterSplash();
    }

    /**
     * A stored version of 0 sends the user to GuideActivity after 2000 ms with no login attempt;
     * any other value tries loginWithSavedAccount at once.
     */
    private void navigateAfterSplash() {
        if (SettingsStore.getInstance().getVersion() == 0) {
            handler.postDelayed(()-> {
                ActivityLauncher.startActivity(this, new Intent(this, GuideActivity.class));
                this.finish();
            }, 2000);
        } else {
            loginWithSavedAccount();
        }
    }

    /**
     * Auto-login runs only when the latest account has a non-empty password. It posts event 120,
     * which this activity is registered for, so onEvent opens MainActivity and starts the
     * session.
     */
    private void loginWithSavedAccount() {
        GTAccount account = AccountDbHelper.getInstance(getApplicationContext()).getLatestAccount();
        if (account != null && !TextUtils.isEmpty(account.password)) {
            SensorsDataAPI.sharedInstance().login(account.id+"");
            // A stored loginType of 0 is sent as 1; every other value passes through unchanged.
            int loginType = account.loginType == 0 ? 1 : account.loginType;
            LogUtil.logWarn(TAG, "prepare login " + account.toString());
            EventBus.EventMessage message = new EventBus.EventMessage(120);
            message.loginType = loginType;
            message.accountNumber = account.number;
            message.password = account.password;
            EventBus.getInstance().post(message);
            //记录当前用户账号
            HSingApplication.getInstance().loginNumber = account.number;
            //创建当前用户数据库
            DbHelperManager.getInstance(HSingApplication.getInstance()).getLoginedDb();
            DbHelperManager.getInstance(HSingApplication.getInstance()).getSdLoginedDb();
        } else {
            // Without a usable password no session is started; createNextIntent chooses the login
            // or guide screen and this screen finishes.
            ActivityLauncher.startActivity(this, createNextIntent());
            this.finish();
        }
    }

    //检测是否是第一次启动
    private void checkVersionUpdate() {
        // Counts a start on every initApp run, whether or not the version changed.
        reportStartEvent();
        String vn = SettingsStore.getInstance().getString2("vName", null);
        String versionName = AppInfoUtil.getVersionName(HSingApplication.getInstance());
        // A missing stored name (first run) or a different one reports once and stores the current
        // name, so the next launch with the same version skips this block. Example: stored "1.2"
        // with current "1.3" reports and saves "1.3".
        if (vn == null || !vn.equals(versionName)) {
            ReportUtil.reportEventImmediately(100000);
            SettingsStore.getInstance().putString2("vName", versionName);
            //the first launch after version updated
            if (vn != null && SettingsStore.getInstance().getBoolean2("key_674_tip", true)) {
                SettingsStore.getInstance().putBoolean2("key_674_tip", true);
            }
        }
    }

    /**
     * Built once and reused on later denials. It cannot be cancelled or closed, so the user must
     * either open app settings or quit; after a trip to settings, onResume sees the grant and
     * dismisses it.
     */
    private void showStoragePermissionDialog() {
        if (permissionDialog == null) {
            String appName = ResourceHelper.getInstance().getString(R.string.app_name);
            permissionDialog = new ConfirmDialog(this);
            permissionDialog.setCancelable(false);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.setShowClose(false);
            permissionDialog.setTitle(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.storage_permission_not_allow));
            permissionDialog.setContent(String.format(Locale.US,
                    ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.storage_permission_not_allow_content),
                    appName, appName));
            permissionDialog.setPositiveButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.allow_permission), new OnItemSelectListener() {
                @Override
                public void onItemSelected(DialogHandle dialog, int which) {
                    // The dialog is left showing here; onResume dismisses it once the permission
                    // is found granted.
                    ActivityLauncher.openAppSettings(getApplicationContext(), getPackageName());
                    ReportUtil.reportEvent(100189);
                }
            });
            permissionDialog.setNegativeButton(ResourceHelper.getInstance().getString(com.valtemex.hsing.R.string.quit_app), new OnItemSelectListener() {
                @Override
                public void onItemSelected(DialogHandle dialog, int which) {
                    StartActivity.this.finish();
                    ReportUtil.reportEvent(100188);
                }
            });
        }
        permissionDialog.show();
    }

    protected void reportStartEvent() {
        ReportUtil.reportEventImmediately(100001);
    }

    protected void reportStopEvent() {
        ReportUtil.reportEventImmediately(100002);
    }

    /**
     * Ignores messages once finishing, so nothing is opened twice. Only id 120 is handled; other
     * ids, including 151 registered in onCreate, do nothing here. MainActivity is opened and this
     * screen finishes before the session call is made.
     */
    @Override
    public void onEvent(EventBus.EventMessage message) {
        if (isFinishing()) {
            return;
        }
        if (message.eventId == 120) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("extra_is_show_ad", true);
            ActivityLauncher.startActivity(this, intent);
            this.finish();
            // Type 5 first tries a silent Google sign-in and logs in with the fresh id and code;
            // on failure it falls back to the stored number and password, the same call used for
            // the other types.
            if ((Integer)message.loginType == 5) { //Google login
                if (loginDialogHelper == null) {
                    loginDialogHelper = new GoogleLoginHolder(this);
                }
                loginDialogHelper.signInSilently(new GoogleLoginHolder.Callback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String id, String name, String code) {
                        SessionUtils.startSocialLogin(null, null, 5, id, code);
                    }

                    @Override
                    public void onFailure() {
                        SessionUtils.startSocialLogin(null, null, (Integer)message.loginType, (String)message.accountNumber, (String)message.password);
                    }
                });
            } else {
                SessionUtils.startSocialLogin(null, null, (Integer)message.loginType, (String)message.accountNumber, (String)message.password);
            }
        }
    }

    /**
     * Empty body without super, so Back does nothing on this screen while it waits for permission
     * or navigation.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        // When the app already has a task and the launcher icon is tapped again, this new copy
        // closes at once instead of restarting the app on top of the running screens.
        if (!isTaskRoot()) {
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        AppBootstrap.Companion.init();
        if (StatusBarUtils.isDarkFontSupported()) {
            StatusBarUtils.setStatusBarDarkFont(this, true);
        } else {
            StatusBarUtils.setStatusBarDefault(StartActivity.this);
        }
        //initialize
        SettingsStore.getInstance().initialize();
        //init the language
        if (BuildFlavor.isGosingOrIndia()) {
            LocaleUtils.setLanguage(LocaleUtils.getCurrentLanguage());
        }
        // For right-to-left languages the resources get the app locale and its layout direction
        // before setContentView, so the start layout is inflated mirrored.
        if (UrlConfig.isRtlLanguage()) {
            Resources resources = getResources();
            Configuration configuration = new Configuration(resources.getConfiguration());
            Locale locale = LocaleUtils.getLocale();
            Locale.setDefault(locale);
            configuration.locale = locale;
            configuration.setLayoutDirection(locale);
            resources.updateConfiguration(configuration, null);
        }
        LocaleUtils.notifyLanguageChanged();
        setContentView(com.valtemex.hsing.R.layout.start);
        HSingApplication.activityCount++;

        //版本更新檢查
        UpdateUtil.getInstance().checkForUpdate(null,false);
        // Registration must come before loginWithSavedAccount posts event 120, which happens later
        // through initApp; onDestroy unregisters.
        EventBus.getInstance().register(this, 120, 151);

        // Below Android 6.0, or with the permission already held, waitingPermission stays false
        // and onResume runs initApp; otherwise setup waits for the permission result. Request code
        // 1 is matched in onRequestPermissionsResult.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            waitingPermission = true;
            //請求存儲權限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            ReportUtil.fetchAdjustConfig();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback, including the delayed guide launch.
        handler.removeCallbacksAndMessages(null);
        EventBus.getInstance().unregister(this);
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // An empty grantResults, as when the request is interrupted, counts as denial and
            // shows the dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Cleared before initApp so onResume does not take the permission-recheck path
                // again.
                waitingPermission = false;
                initApp();
                ReportUtil.reportEvent(100186);
            } else {
                showStoragePermissionDialog();
                ReportUtil.reportEvent(100187);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        reportStartEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers returning from app settings: a newly granted permission dismisses the dialog and
        // starts setup. Without a pending request, setup runs here only while initialized is
        // false.
        if (waitingPermission) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                }
                waitingPermission = false;
                initApp();
            }
        } else if (!initialized) {
            initApp();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //檢測應用是否退到後台
        if(!HSingApplication.getInstance().isInForeground()) {
            reportStopEvent();
        }
    }
}
