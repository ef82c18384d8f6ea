package com.quavovo.hsing.utils;

/**
 * ResourceHelper under the name that some callers use.
 */
public class StringManager extends ResourceHelper {
    private StringManager() {
    }
}
