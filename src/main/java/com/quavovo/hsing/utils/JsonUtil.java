package com.quavovo.hsing.utils;

/**
 * ResponseParser under the name that some callers use.
 */
public class JsonUtil extends ResponseParser {
    private JsonUtil() {
    }
}
