package com.quavovo.hsing.utils;

/**
 * UrlConfig under the name that some callers use; every URL, path and check is UrlConfig's.
 */
public class ApiConfig extends UrlConfig {
    private ApiConfig() {
    }
}
