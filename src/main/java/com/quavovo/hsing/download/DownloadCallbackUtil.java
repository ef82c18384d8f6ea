package com.quavovo.hsing.download;

import java.io.File;

/**
 * Hands a progress that ended a download to the callback's ending methods: an error to onError
 * and onFailure, a finish to onFinish and onSuccess. Other states call nothing.
 */
public class DownloadCallbackUtil {

    public static void dispatch(DownloadCallback callback, DownloadProgress progress) {
        if (callback == null || progress == null) {
            return;
        }
        if (progress.status == DownloadProgress.ERROR) {
            callback.onError(progress);
            callback.onFailure(progress);
        } else if (progress.status == DownloadProgress.FINISH) {
            File file = progress.file;
            callback.onFinish(file, progress);
            callback.onSuccess(file, progress);
        }
    }
}
