package com.quavovo.hsing.utils;

import java.io.File;

/**
 * UrlConfig under the name that some callers use, with the names they give its values.
 */
public class Constants extends UrlConfig {
    public static final String BASE_URL = webIndexUrl;
    public static final String API_URL = apiV1Url;
    public static final String ANCHOR_HOST = anchorHost;
    public static final String URL_JOIN_VOTE = voteUrl;
    public static final String DOWNLOAD_DIR = FileUtil.downloadPath() + File.separator;

    private Constants() {
    }
}
