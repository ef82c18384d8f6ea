/*
 * Decides the app language and applies it to the app's resources. The static block fills the
 * supported list from ApiConfig.appName; an unknown name leaves the list empty, and then the
 * system language is used unfiltered. getCurrentLanguage prefers the stored setting, then the
 * first supported language, then the system language. setLanguage applies a locale to the
 * application context and refreshes ResourceHelper, but does not write the stored setting that
 * getCurrentLanguage reads.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.quavovo.hsing.HSingApplication;

import java.util.ArrayList;
import java.util.Locale;

public class LocaleUtils {
    /**
     * The first entry acts as the default language.
     */
    private static final ArrayList<String> supportedLanguages;

    static {
        supportedLanguages = new ArrayList<>();
        // For example, "gosing" gives ar then en, so ar becomes the default.
        switch (ApiConfig.appName) {
            case "india":
                supportedLanguages.add("en");
                supportedLanguages.add("hi");
                supportedLanguages.add("bn");
                supportedLanguages.add("ur");
                break;
            case "hsing":
                supportedLanguages.add("zh");
                break;
            case "gosing":
                supportedLanguages.add("ar");
                supportedLanguages.add("en");
                break;
        }
    }

    public static String getCurrentLanguage() {
        String lang = SettingsStore.getInstance().getString2("keu_using_lang", "");
        if (TextUtils.isEmpty(lang)) {
            if (!supportedLanguages.isEmpty()) {
                lang = supportedLanguages.get(0);
            } else {
                // Reached only when the list is empty, so getSystemLocale returns the system
                // locale unchanged.
                lang = getSystemLocale().getLanguage();
            }
        }
        return lang;
    }

    public static String getLanguageName() {
        // Looks up a string resource named "lang_" plus the code, for example "lang_hi";
        // getIdentifier returns 0 when no such resource exists.
        int resId = HSingApplication.getInstance().getResources().getIdentifier("lang_" + getCurrentLanguage(), "string", HSingApplication.getInstance().getPackageName());
        return HSingApplication.getResString(resId);
    }

    public static Locale getLocale() {
        // The hsing flavor always uses Locale.TAIWAN, whatever language is stored.
        if (BuildFlavor.isHsing()) {
            return Locale.TAIWAN;
        } else {
            return new Locale(getCurrentLanguage());
        }
    }

    public static Locale getSystemLocale() {
        Locale sysLocale;
        // On API 24 and above this takes the first of the user's preferred locales.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = LocaleList.getDefault().get(0);
        } else {
            sysLocale = Locale.getDefault();
        }
        if (supportedLanguages.size() > 0) {
            // An unsupported system language falls back to the first supported one; for example,
            // system "fr" with the india list gives "en".
            if (!supportedLanguages.contains(sysLocale.getLanguage())) {
                sysLocale = new Locale(supportedLanguages.get(0));
            }
        }
        return sysLocale;
    }

    public static void setLanguage(String lang) {
        // A null or empty code is ignored, with no locale change and no refresh.
        if (TextUtils.isEmpty(lang)) return;

        applyLocale(HSingApplication.getInstance(), new Locale(lang));

        notifyLanguageChanged();
    }

    public static void applyLocale(Context context, Locale locale) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Configuration config = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            context.createConfigurationContext(config);
        } else {
            config.locale = locale;
        }
        // Also sets the JVM default and the layout direction for this locale, so "ar" switches to
        // right-to-left; updateConfiguration then pushes the change into the app's resources.
        Locale.setDefault(locale);
        config.setLayoutDirection(locale);
        context.getResources().updateConfiguration(config, metrics);
    }

    public static void notifyLanguageChanged() {
        ResourceHelper.getInstance().refresh();
    }
}
