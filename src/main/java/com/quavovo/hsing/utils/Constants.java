package com.quavovo.hsing.utils;

import java.io.File;

/**
 * UrlConfig under the name that some callers use, with the names they give its values.
 */
public class Constants extends UrlConfig {
    public static String BASE_URL = webIndexUrl;
    public static String API_URL = apiV1Url;
    public static String ANCHOR_HOST = anchorHost;
    public static String URL_JOIN_VOTE = voteUrl;
    public static final String DOWNLOAD_DIR = FileUtil.downloadPath() + File.separator;

    /** Takes the addresses again after UrlConfig.initUrls (a server switch) built them anew. */
    public static void refresh() {
        BASE_URL = webIndexUrl;
        API_URL = apiV1Url;
        ANCHOR_HOST = anchorHost;
        URL_JOIN_VOTE = voteUrl;
    }

    private Constants() {
    }
}
