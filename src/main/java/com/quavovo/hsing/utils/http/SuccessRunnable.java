/*
 * Delivers a successful form post on the main thread, logging the body and passing status 200, the
 * body, and the task's request code and tag to its callback, if any.
 */
package com.quavovo.hsing.utils.http;

import android.util.Log;

class SuccessRunnable
        implements Runnable {
    final PostRequestTask postTask;
    final String responseBody;

    SuccessRunnable(PostRequestTask postTask, String responseBody) {
        this.postTask = postTask;
        this.responseBody = responseBody;
    }

    public void run() {
        Log.i("HttpsUtils", "success --> " + responseBody);
        HttpUtils.ResultCallback c = this.postTask.callback;
        if (c != null) {
            c.onResult(200, this.responseBody, this.postTask.requestCode, this.postTask.tag);
        }
    }
}
