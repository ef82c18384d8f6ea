package com.quavovo.hsing.utils;

/**
 * NetworkUtils under the name that some callers use.
 */
public class NetworkUtils extends com.quavovo.hsing.utils.http.NetworkUtils {
}
