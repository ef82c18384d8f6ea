/*
 * Base for a caller's handler of one Lbs response type. markStart stamps the time when the task
 * builds the request. The response is then posted to the response handler thread, where the
 * elapsed time is computed before onRes runs.
 */
package app.lbs.operation;

import android.os.SystemClock;
import android.util.Log;

import rtc.sdk.core.network.client.NetworkOperation;
import rtc.sdk.core.util.HttpThreadHolder;
import rtc.sdk.core.protocol.LbsResponse;

public abstract class LbsOperationBase<T extends LbsResponse> extends NetworkOperation<T> {
    /**
     * Stays -1 until a response or synthesized failure has been handled.
     */
    public long mElapsedTime = -1;

    public abstract void onRes(T res);

    @Override
    public void onTimeout() {

    }

    private long currentTime() {
        return SystemClock.elapsedRealtime();
    }

    public long getElapsedTime() {
        return mElapsedTime;
    }

    public long mStartTime;

    public void markStart() {
        mStartTime = currentTime();
    }

    @Override
    public void onResponse(T res) {
        HttpThreadHolder.responseHandler().post(() -> handleResponse(res));
    }

    private void handleResponse(LbsResponse res) {
        // Measured on the same uptime clock as markStart; if markStart never ran, mStartTime is 0
        // and this equals the uptime itself.
        mElapsedTime = currentTime() - mStartTime;
        Log.e("BaseLbsOperationEx", "onResponse: " + res);
        onRes((T)res);
    }
}
