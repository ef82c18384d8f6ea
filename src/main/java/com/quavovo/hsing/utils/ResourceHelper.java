package com.quavovo.hsing.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.quavovo.hsing.HSingApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Looks up the app's strings and values: in the current language, in another user's language
 * (for messages sent to them), or from the language package that the server config names, whose
 * texts replace the built-in ones by resource name.
 */
public class ResourceHelper {

    private static final ResourceHelper INSTANCE = new ResourceHelper();

    private final Map<String, Resources> langResources = new HashMap<>();
    private final Map<String, String> packageTexts = new HashMap<>();

    protected ResourceHelper() {
    }

    public static ResourceHelper getInstance() {
        return INSTANCE;
    }

    public static ResourceHelper getProvider() {
        return getInstance();
    }

    public static ResourceHelper provider() {
        return getInstance();
    }

    public static String getStringRes(int resId) {
        return getInstance().getString(resId);
    }

    private Resources resources() {
        return HSingApplication.getInstance().getResources();
    }

    public String getString(int resId) {
        String text = packageTexts.isEmpty() ? null : packageTexts.get(resources().getResourceEntryName(resId));
        return text != null ? text : resources().getString(resId);
    }

    public String getText(int resId) {
        return getString(resId);
    }

    public String getString(int resId, String lang) {
        return getStringForLang(resId, lang);
    }

    /** The string in the given language ("en", "ar", ...); an empty language gives the current one. */
    public String getStringForLang(int resId, String lang) {
        if (TextUtils.isEmpty(lang)) {
            return getString(resId);
        }
        Resources res;
        synchronized (langResources) {
            res = langResources.get(lang);
            if (res == null) {
                Configuration config = new Configuration(resources().getConfiguration());
                config.setLocale(new Locale(lang));
                res = HSingApplication.getInstance().createConfigurationContext(config).getResources();
                langResources.put(lang, res);
            }
        }
        return res.getString(resId);
    }

    public String getLocalizedString(int resId, String lang) {
        return getStringForLang(resId, lang);
    }

    public String getStringByLang(int resId, String lang) {
        return getStringForLang(resId, lang);
    }

    public String[] getStringArray(int resId) {
        return resources().getStringArray(resId);
    }

    public int getInteger(int resId) {
        return resources().getInteger(resId);
    }

    /**
     * Takes the language package of the server config: a JSON object of string resource names and
     * their texts. Anything else clears the package, so the built-in texts apply.
     */
    public void loadLangPackage(String langPkg) {
        packageTexts.clear();
        if (TextUtils.isEmpty(langPkg)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(langPkg);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                packageTexts.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            packageTexts.clear();
        }
    }

    /** Called after a language change: lookups in other languages are built afresh. */
    public void refresh() {
        synchronized (langResources) {
            langResources.clear();
        }
    }
}
