/*
 * Delivers a RequestTask result on the main thread unless HttpUtils.task has been cancelled by
 * then. It passes the given tag, which may be an ETag header array, rather than the task's own
 * tag.
 */
package com.quavovo.hsing.utils.http;

class ResultRunnable
        implements Runnable {
    final RequestTask requestTask;
    final int statusCode;
    final String body;
    final Object tag;

    ResultRunnable(RequestTask requestTask, int statusCode, String body, Object tag) {
        this.requestTask = requestTask;
        this.statusCode = statusCode;
        this.body = body;
        this.tag = tag;
    }

    public void run() {
        if (HttpUtils.task.isCancelled()) {
            return;
        }
        HttpUtils.ResultCallback c = this.requestTask.callback;
        if (c != null) {
            c.onResult(this.statusCode, this.body, this.requestTask.requestCode, this.tag);
        }
    }
}
