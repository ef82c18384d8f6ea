/*
 * Provides several logging entry points, each taking a tag and message, as thin wrappers around
 * four base methods. Those base methods return without writing anything. logFatal and error go
 * through logError, debug through logDebug, w through logWarn, and both info and logInfo map to
 * logVerbose, so info-level calls share the verbose path.
 */
package com.quavovo.hsing.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

// Log output is disabled in this build; messages are discarded.
public class LogUtil {
    private static List<String> logs = new ArrayList<>();

    public static int logLevel;

    public static void logVerbose(String tag, String msg) {
        // Empty or null messages return early; non-empty ones also reach the end without output.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
    }

    public static void logDebug(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
    }

    public static void logWarn(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
    }

    /**
     * Appends the thread name and id to the text only in a local variable, so the caller's string
     * is unchanged and nothing is emitted.
     */
    public static void logThreadInfo(String info) {
        String threadName = Thread.currentThread().getName();
        // Thread names are not expected to be null, but a null one is written as the literal
        // "null" instead of relying on concatenation.
        if (threadName == null) {
            threadName = "null";
        }
        info += ", thread name :" + threadName + ", thread id : " + Thread.currentThread().getId();
    }

    public static void logError(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
    }

    public static void logFatal(String tag, String msg) {
        logError(tag, msg);
    }

    public static void debug(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void info(String tag, String msg) {
        logVerbose(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        logVerbose(tag, msg);
    }

    public static void w(String tag, String msg) {
        logWarn(tag, msg);
    }

    public static void error(String tag, String msg) {
        logError(tag, msg);
    }
}
