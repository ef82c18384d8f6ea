package com.quavovo.hsing.utils.http;

/**
 * Callbacks of DownloadManager's file downloads, on the main thread.
 */
public class DownloadCallbacks {

    public interface DownloadListener {
        /** result 0: downloaded to path; 1: failed; 3: cancelled. */
        void onDownloadFinished(long id, int result, long size, String path);

        void onDownloadProgress(long id, long current, long total, String path);
    }
}
