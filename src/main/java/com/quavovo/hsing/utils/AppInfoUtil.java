/*
 * Reads the app's own version code and version name from the package manager, finds the name of
 * the current process by matching its pid against the running app processes, and checks whether a
 * given package is installed. The version lookups query the application instance's package name
 * and use the passed context only for its package manager. Lookup failures are printed and fall
 * back to 0, an empty string or false.
 */
package com.quavovo.hsing.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quavovo.hsing.HSingApplication;

public class AppInfoUtil {

    public static int getVersionCode(Context context) {
        // Stays 0 when getPackageInfo throws NameNotFoundException, so callers cannot tell a
        // failed lookup from a real code of 0.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(HSingApplication.getInstance().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        // Stays "" when the lookup throws.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(HSingApplication.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) HSingApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the whole list without breaking; if no entry has this pid, the empty default is
        // returned.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // getPackageInfo throws NameNotFoundException for an absent package rather than
            // returning null, so a false result normally comes from the catch path below.
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
