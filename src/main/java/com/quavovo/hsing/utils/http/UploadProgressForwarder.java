/*
 * Receives upload byte counts as a ProgressRequestBody listener and posts each to the main thread
 * as a ProgressRunnable, which reads this object's request task and total length.
 */
package com.quavovo.hsing.utils.http;


class UploadProgressForwarder
        implements ProgressRequestBody.Listener {
    final RequestTask requestTask;
    final long contentLength;

    UploadProgressForwarder(RequestTask task, long contentLength) {
        this.requestTask = task;
        this.contentLength = contentLength;
    }

    public void onProgress(long writed) {
        HttpUtils.mainHandler.post(new ProgressRunnable(this, writed));
    }
}
