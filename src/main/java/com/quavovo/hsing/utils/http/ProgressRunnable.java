/*
 * Delivers one upload progress update on the main thread, calling onProgress with the forwarder's
 * total length and the bytes written, but only when the request's callback is a ProgressCallback.
 */
package com.quavovo.hsing.utils.http;

class ProgressRunnable
        implements Runnable {
    final UploadProgressForwarder forwarder;
    final long bytesWritten;

    ProgressRunnable(UploadProgressForwarder fordwarder, long total) {
        this.forwarder = fordwarder;
        this.bytesWritten = total;
    }

    public void run() {
        HttpUtils.ResultCallback callback = this.forwarder.requestTask.callback;
        if ((callback != null) && ((callback instanceof HttpUtils.ProgressCallback))) {
            ((HttpUtils.ProgressCallback) callback).onProgress(this.forwarder.contentLength, this.bytesWritten);
        }
    }
}
