package com.quavovo.hsing.utils;

/**
 * TextUtil under the name that some callers use.
 */
public class StringFormatter extends TextUtil {
    private StringFormatter() {
    }
}
