package com.quavovo.hsing.utils;

/**
 * ActivityLauncher under the name that some callers use.
 */
public class ActivityUtil extends ActivityLauncher {
    private ActivityUtil() {
    }
}
