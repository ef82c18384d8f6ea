package com.quavovo.hsing.utils.http;

/**
 * DownloadManager under the name that some callers use.
 */
public class DownloadTaskManager extends DownloadManager {
    private DownloadTaskManager() {
    }
}
