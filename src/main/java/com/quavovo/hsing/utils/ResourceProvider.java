package com.quavovo.hsing.utils;

/**
 * ResourceHelper under the name that some callers use.
 */
public class ResourceProvider extends ResourceHelper {
    private ResourceProvider() {
    }

    public static ResourceHelper get() {
        return getInstance();
    }
}
