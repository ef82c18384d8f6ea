/*
 * Supplies a device identifier by falling back through three sources: the Android ID, the
 * telephony device ID, and a random UUID kept in a file. The first non-empty value is cached in
 * memory. It also reads the SIM's country code.
 */
package com.quavovo.hsing.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.quavovo.hsing.HSingApplication;

import java.io.File;
import java.util.UUID;

public class DeviceIdUtil {
    private static String cachedDeviceId;
    private static String cachedUuid;

    /**
     * An empty cached value does not count as cached, so if every source came back empty, the
     * whole lookup runs again on the next call.
     */
    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }

        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            // Without the phone permission, getDeviceId throws SecurityException; it is caught,
            // and the method moves on to the UUID.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    deviceId = tm.getDeviceId();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getOrCreateUuid();
        }
        cachedDeviceId = deviceId;
        return cachedDeviceId;
    }

    /**
     * Synchronized so two callers cannot each write a different UUID to the file. On API 23 and up
     * without storage write permission, it returns an empty string and caches nothing, so a call
     * after the permission is granted reads or creates the file.
     */
    public static synchronized String getOrCreateUuid() {
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(HSingApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        if (cachedUuid != null) {
            return cachedUuid;
        }

        File file = new File(FileUtil.parentPath(), "uu.x");
        if (file.exists()) {
            // A file holding only whitespace counts as missing, and a new UUID overwrites it.
            String token = FileUtil.readFile(file, false).trim();
            if (!TextUtils.isEmpty(token)) {
                cachedUuid = token;
                return cachedUuid;
            }
        }
        cachedUuid = UUID.randomUUID().toString();
        FileUtil.saveStringToFile(file, cachedUuid, false);
        return cachedUuid;
    }

    /**
     * Returns an empty string when the SIM reports no country.
     */
    public static String getSimCountryCode() {
        TelephonyManager tm = (TelephonyManager) HSingApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String simCountryIso = tm.getSimCountryIso();
        if (simCountryIso == null) {
            return "";
        }
        return simCountryIso;
    }
}
