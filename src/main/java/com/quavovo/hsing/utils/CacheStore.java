/*
 * Stores string caches as files in the download directory. A per-filename boolean in
 * SettingsStore, keyed "cache_" plus the name, decides whether reads may use the file.
 */
package com.quavovo.hsing.utils;

import java.io.File;

public class CacheStore {

    public static void enableCache(String filename) {
        SettingsStore.getInstance().putBoolean2("cache_" + filename, true);
    }

    public static void disableCache(String filename) {
        SettingsStore.getInstance().putBoolean2("cache_" + filename, false);
    }

    /**
     * Writes whatever the flag says; only readCache consults it.
     */
    public static void writeCache(String filename, String data) {
        File file = new File(FileUtil.downloadPath(), filename);
        FileUtil.saveStringToFile(file, data, false);
    }

    public static String readCache(String filename) {
        boolean enabled = SettingsStore.getInstance().getBoolean2("cache_" + filename, false);
        if (enabled) {
            String data = FileUtil.readFile(new File(FileUtil.downloadPath(), filename), false);
            // Returns "" when the flag is off or readFile yields null, so an empty cache looks the
            // same as a missing one.
            return data == null ? "" : data;
        }

        return "";
    }
}
