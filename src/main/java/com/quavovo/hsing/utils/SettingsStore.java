package com.quavovo.hsing.utils;

import android.text.TextUtils;

import com.quavovo.hsing.HSingApplication;

/**
 * The app-wide settings, kept across users: the installed version, the country code, the last
 * update info, the saved self info, the account ids and the chosen language.
 */
public class SettingsStore extends PreferenceStore {

    private static SettingsStore instance;

    private SettingsStore() {
        super(null);
    }

    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    /** Keeps the language of the first start, so later starts apply the same one. */
    public void initialize() {
        if (TextUtils.isEmpty(getString2("keu_using_lang", ""))) {
            putString2("keu_using_lang", LocaleUtils.getCurrentLanguage());
        }
    }

    public int getCountryCode() {
        return getInt2("country_code", 0);
    }

    public void setCountryCode(int code) {
        putInt2("country_code", code);
    }

    public int getIgnoreUpdateVersion() {
        return getInt2("ignore_update_version", 0);
    }

    public void setIgnoreUpdateVersion(int version) {
        putInt2("ignore_update_version", version);
    }

    public String getSavedUpdateInfo() {
        return getString2("update_info", "");
    }

    public void setSavedUpdateInfo(String info) {
        putString2("update_info", info);
    }

    public String getMyUserInfo() {
        return getString2("my_user_info", "");
    }

    public void setMyUserInfo(String info) {
        putString2("my_user_info", info);
    }

    /** The uid of the account that logs in with this number. */
    public void setUid(String number, int uid) {
        putInt2("uid_" + number, uid);
    }

    public void setToken(String number, String token) {
        putString2("token_" + number, token);
    }

    /** Set when the user saves a work from the work menu. */
    public void setDownloadFlag(boolean flag) {
        putBoolean2("download_flag", flag);
    }
}
