package com.quavovo.hsing.utils;

/**
 * HttpUtils under the name that some callers use.
 */
public class HttpUtils extends com.quavovo.hsing.utils.http.HttpUtils {
}
