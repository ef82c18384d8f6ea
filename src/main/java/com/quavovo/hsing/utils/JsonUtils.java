package com.quavovo.hsing.utils;

/**
 * ResponseParser under the name that some callers use.
 */
public class JsonUtils extends ResponseParser {
    private JsonUtils() {
    }
}
