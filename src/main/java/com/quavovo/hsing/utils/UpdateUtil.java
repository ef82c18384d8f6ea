/*
 * Checks a remote update descriptor and shows an update prompt in the current Activity.
 * checkForUpdate registers the singleton for event 4001, builds a dialog for the given Activity
 * and runs requestUpdateInfo on a background pool. The HTTP callback parses the JSON, saves the
 * raw text in SettingsStore and posts the result, which onEvent receives; on failure onEvent falls
 * back to the saved JSON. applyUpdateInfo copies the parsed fields into shared state and either
 * shows the dialog or sets pendingCheck. resumeCheck re-applies a successful result or starts a
 * new check for a new Activity, and release unregisters the listener and drops the dialog.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtil implements EventBus.EventListener {
    /**
     * Parsed update descriptor: versionCode is the version offered by default, updateVersionCode
     * is the one compared when checkNewest is set, and forcible marks an update whose decline
     * button exits the app.
     */
    public static class UpdateInfo {
        public String url;
        public String website;
        public boolean forcible;
        public int versionCode = 0;
        public String updateMessage = null;
        public int updateVersionCode = 0;

    }


    private Context appContext;
    private String updateMessage;
    private String websiteUrl;
    private boolean forcible = false;
    private ConfirmDialog updateDialog;
    /**
     * False after prepareDialog was given no Activity; showDialog then does nothing.
     */
    private boolean dialogEnabled = true;
    private int latestVersion;
    /**
     * True only after a successful network result; it gates re-applying in resumeCheck and storing
     * the declined version.
     */
    private boolean updateChecked = false;
    /**
     * When true, versions at or below the stored ignored version are not shown; when false every
     * newer version is shown.
     */
    private boolean autoPopup = true;
    /**
     * Set when nothing was shown (no newer version, an ignored version, or unreadable saved JSON),
     * so the next resumeCheck starts a new check.
     */
    private boolean pendingCheck = false;
    private UpdateInfo updateInfo;
    private boolean checkNewest;



    @Override
    public void onEvent(EventBus.EventMessage msg) {
    	// 4001: update info request finished
    	if (msg.type == 4001) {
    		// On success the network result is applied; otherwise the last JSON saved by
    		// requestUpdateInfo is parsed instead, so a failed request can still prompt for a
    		// previously known update.
    		if (msg.success) {
    		    LogUtil.logWarn("UpdateUtil", "UPDATE_CHECKED success");
                updateChecked = true;
    			UpdateInfo info = (UpdateInfo)msg.data;
        		applyUpdateInfo(info);
        	} else {
                updateChecked = false;
                try {
                    // If the saved text is not valid JSON, no dialog is shown and pendingCheck
                    // makes the next resumeCheck retry.
                    JSONObject json = new JSONObject(SettingsStore.getInstance().getSavedUpdateInfo());
                    applyUpdateInfo(parseUpdateInfo(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                    pendingCheck = true;
                }
        	}
    	}
    }

    /**
     * Decides whether to prompt. Example: installed 10, latestVersion 12, ignored version 12 with
     * autoPopup true gives 12 > 10 but not 12 > 12, so no dialog and pendingCheck is set; with
     * autoPopup false the dialog shows anyway. A forced update skips every version comparison.
     */
    private void applyUpdateInfo(UpdateInfo info) {
        updateInfo = info;
        updateMessage = info.updateMessage;
        String dlUrl = info.url;
        websiteUrl = info.website;
        forcible = info.forcible;
        latestVersion = info.versionCode;
        // checkNewest switches the compared version to updateVersionCode, which stays 0 when the
        // key is absent or the special-version path returned early; then only a forced update
        // prompts.
        if (checkNewest && info != null) { //更新版本检测
            latestVersion = info.updateVersionCode;
        }
        if (info.forcible) {
            showDialog();
        } else {
            int ignoreVer = SettingsStore.getInstance().getIgnoreUpdateVersion();
            if (latestVersion > AppInfoUtil.getVersionCode(HSingApplication.getContext())) {
                if (autoPopup) {
                    if (latestVersion > ignoreVer) {
                        showDialog();
                    } else {
                        pendingCheck = true;
                    }
                } else {
                    showDialog();
                }
            } else {
                pendingCheck = true;
            }
        }
    }
    
    /**
     * volatile so the double-checked locking in getInstance hands out a fully constructed object.
     */
    private static volatile UpdateUtil instance;
    
    private UpdateUtil() {
        appContext = HSingApplication.getContext();
    }
    
    public static UpdateUtil getInstance() {
        if (instance == null) {
            synchronized (UpdateUtil.class) {
                if (instance == null) {
                    instance = new UpdateUtil();
                }
            }
        }
        return instance;
    }
    
    /**
     * Opens website, not url, with ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK lets startActivity run from
     * a context that is not an Activity.
     */
    private void openDownloadUrl() {
        if (!TextUtils.isEmpty(websiteUrl)) {
            Uri uri = Uri.parse(websiteUrl);
            Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
            gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(gotoMarket);
        }
    }
    
    /**
     * Scans a JSON array of objects with version and url for the first entry whose version equals
     * forVersion. It returns that url, an empty string if the entry has no url, or null when
     * forVersion is 0, the text is empty, nothing matches or the JSON is malformed.
     */
    private static String findSpecialVersionUrl(int forVersion, String specialVersions) {
        if (forVersion != 0 && !TextUtils.isEmpty(specialVersions)) {
            try {
                JSONArray items = new JSONArray(specialVersions);
                int count = items.length();
                for (int i = 0; i < count; ++i) {
                    JSONObject item = items.getJSONObject(i);

                    if (item.has("version") && item.getInt("version") == forVersion) {
                        if (item.has("url")) {
                            return item.getString("url");
                        } else {
                            return "";
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 仅在Activity画面有效
     */
    public void checkForUpdate(Activity activity, boolean checkNewest/**是否检测最新版本**/){
        LogUtil.logWarn("UpdateUtil", "asyncCheck checkNewest:" + checkNewest);
        // Registering before the request starts means the posted result is received; the resets
        // below stop flags from an earlier check from being reused.
        EventBus.getInstance().register(this, 4001);
        prepareDialog(activity);
        updateChecked = false;
        autoPopup = true;
        pendingCheck = false;
        this.checkNewest = checkNewest;
        // The request runs on the long-task pool, and its result comes back through EventBus
        // rather than as a return value.
        ThreadPoolManager.getInstance().executeLong(new Runnable() {
            @Override
            public void run() {
                requestUpdateInfo();
            }
        });
    }
    
    public void release() {
        EventBus.getInstance().unregister(this);
        updateDialog = null;
    }
    
    /**
     * Affects only the next applyUpdateInfo; checkForUpdate resets it to true.
     */
    public void setAutoPopup(boolean enable) {
        autoPopup = enable;
    }
    
    /**
     * Overwritten by the next prepareDialog, which enables it whenever an Activity is given.
     */
    public void setDialogEnabled(boolean enable) {
        dialogEnabled = enable;
    }
    
    /**
     * Rebinds the dialog to the given Activity, then re-shows a successful network result or, if
     * the last check showed nothing, starts a new check without checkNewest. A failed fetch whose
     * saved JSON produced a dialog leaves both flags false, so nothing happens.
     */
    public void resumeCheck(Activity activity) {
        prepareDialog(activity);
        if (updateChecked && updateInfo != null) {
            LogUtil.logWarn("UpdateUtil", "shouldCheckAgain parse info");
            applyUpdateInfo(updateInfo);
        } else if (pendingCheck) {
            LogUtil.logWarn("UpdateUtil", "shouldCheckAgain check");
            checkForUpdate(activity, false);
        }
    }

    /**
     * A null Activity disables prompting; otherwise showUpdateDialog builds a fresh dialog for it,
     * which is not shown yet.
     */
    private void prepareDialog(Activity activity) {
        if (activity != null) {
            showUpdateDialog(activity);
            dialogEnabled = true;
        } else {
            dialogEnabled = false;
        }
    }

    /**
     * Replaces any previous dialog; dismissing it is skipped when its Activity is gone or
     * finishing.
     */
    private void showUpdateDialog(Activity activity) {
        if (updateDialog != null) {
            if (updateDialog.getActivity() == null || updateDialog.getActivity().isFinishing()) {
                // don't dismiss
            } else {
                updateDialog.dismiss();
            }
            updateDialog = null;
        }
        updateDialog = new ConfirmDialog(activity);
        updateDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.update_at_once),
                new OnItemSelectListener() {
                    @Override
                    public void onItemSelect(DialogHandle dialog, int id) {
                        // A forced update keeps the dialog open after the download page opens.
                        if (!forcible) {
                            dialog.dismiss();
                        }
                        openDownloadUrl();
                    }
                });
        updateDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.update_quit),
                new OnItemSelectListener() {
                    @Override
                    public void onItemSelect(DialogHandle dialog, int id) {
                        dialog.dismiss();
                        // Declining a forced update exits the app; declining an optional one after
                        // a successful check stores latestVersion, so with autoPopup it stays
                        // hidden until a higher version appears.
                        if (forcible) {
                            SessionUtils.exitApp();    
                        } else if (updateChecked) {
                            SettingsStore.getInstance().setIgnoreUpdateVersion(latestVersion);
                        }
                    }
                });
        // The buttons' listeners close the dialog themselves (a forced one stays up after "update").
        updateDialog.setAutoDismiss(false);
        updateDialog.setTitle(ResourceHelper.getInstance().getString(R.string.update_app));
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        // forcible still holds the previous result at build time; showDialog applies it again once
        // the new result is known.
        if (forcible) {
            updateDialog.setCloseEnabled(false);
        }
    }
    
    private void showDialog() {
        if (dialogEnabled) {
            // The message is set on every show, so a reused dialog shows the latest text.
            updateDialog.setMessage(updateMessage);
            if (forcible) {
                updateDialog.setCloseEnabled(false);
            }
            updateDialog.show();
            updateDialog.getMessageView().setGravity(Gravity.CENTER_VERTICAL);
        }
    }
    
    /**
     * Missing keys keep the defaults (0, null, false); updateMessage arrives as Base64 and is
     * decoded to bytes, then turned into a String with the platform default charset.
     */
    private static UpdateInfo parseUpdateInfo(JSONObject json)
            throws JSONException {
        UpdateInfo info = new UpdateInfo();
        if (json.has("versionCode")) {
            info.versionCode = json.getInt("versionCode");
        }
        if (json.has("versionName")) {
            String versionName = json.getString("versionName");
        }
        if (json.has("updateMessage")) {
            String updateMsg = json.getString("updateMessage");
            info.updateMessage = new String(Base64.decode(updateMsg,
                    Base64.DEFAULT));
        }
        int curVersion = AppInfoUtil.getVersionCode(HSingApplication.getContext());
        // If the installed version is listed with a non-empty url, that url becomes a forced
        // update that is also used as website. The early return leaves updateVersionCode unset.
        if (json.has("specialVersions")) {
            String url = findSpecialVersionUrl(curVersion,
                    json.getString("specialVersions"));
            if (!TextUtils.isEmpty(url)) {
                info.url = url;
                info.website = url;
                info.forcible = true;
                return info;
            }
        }
        if (json.has("url")) {
            info.url = json.getString("url");
        }
        if (json.has("website")) {
            info.website = json.getString("website");
        }
        // forcibleVersion is a threshold: installed 10 with forcibleVersion 11 forces the update,
        // while an installed 11 or higher does not.
        if (json.has("forcibleVersion")) {
            if (curVersion < json.getInt("forcibleVersion")) {
                info.forcible = true;
            } else {
                info.forcible = false;
            }
        }
        if (json.has("updateVersionCode")) {
            info.updateVersionCode = json.getInt("updateVersionCode");
        }
        return info;
    }
    
    /**
     * Each callback posts one 4001 message: success with the parsed data, failed on bad JSON, or
     * error on a non-200 status. The raw text is saved only after it parses, which the fallback in
     * onEvent relies on.
     */
    private void requestUpdateInfo() {
    	final EventBus.EventMessage msg = new EventBus.EventMessage(4001);
    	msg.success = false;
        HttpUtils.request(NetworkUtils.updateUrl, "update_info",
                HttpUtils.HttpMethod.GET, null, new HttpUtils.ResultCallback() {
                    @Override
                    public void onResult(int statusCode, String data,
                            int errorCode, Object tag) {
                        if (statusCode == 200) {
                            String xml = new String(data);
                            LogUtil.logWarn("UpdateUtil", "update info : "
                                    + xml);
                            try {
                                JSONObject json = new JSONObject(xml);
                                UpdateInfo info = parseUpdateInfo(json);
                                SettingsStore.getInstance().setSavedUpdateInfo(
                                        xml);
                                msg.success = true;
                                msg.data = info;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                msg.failed = true;
                            }
                        } else {
                            msg.error = true;
                        }
                        EventBus.getInstance().post(msg);
                    }
                }, 0, null);
    }
}
