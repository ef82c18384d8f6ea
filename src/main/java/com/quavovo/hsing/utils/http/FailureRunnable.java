/*
 * Delivers a failed form post to its callback on the main thread, passing the status code (0 when
 * the request threw), a null body, and the task's request code and tag.
 */
package com.quavovo.hsing.utils.http;

import android.util.Log;

class FailureRunnable
        implements Runnable {
    final PostRequestTask postTask;
    final int statusCode;

    FailureRunnable(PostRequestTask postTask, int statusCode) {
        this.postTask = postTask;
        this.statusCode = statusCode;
    }

    public void run() {
        Log.i("HttpsUtils", "failed --> " + this.statusCode);
        HttpUtils.ResultCallback c = this.postTask.callback;
        if (c != null) {
            c.onResult(this.statusCode, null, this.postTask.requestCode, this.postTask.tag);
        }
    }
}
