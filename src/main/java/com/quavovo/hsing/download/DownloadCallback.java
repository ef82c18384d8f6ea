package com.quavovo.hsing.download;

import java.io.File;

/**
 * Listener of a download task, known to the task by its tag. Each method does nothing unless
 * overridden: start, progress, then either finish and success with the file, or error and failure.
 */
public abstract class DownloadCallback {
    public final Object tag;

    public DownloadCallback(Object tag) {
        this.tag = tag;
    }

    public void onStart(DownloadProgress progress) {
    }

    public void onProgress(DownloadProgress progress) {
    }

    public void onError(DownloadProgress progress) {
    }

    public void onFinish(File file, DownloadProgress progress) {
    }

    public void onFailure(DownloadProgress progress) {
    }

    public void onSuccess(File file, DownloadProgress progress) {
    }
}
