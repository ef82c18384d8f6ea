/*
 * Adds page-report hooks: onPageResumed runs after creation and on every restart, and onPagePaused
 * runs on stop only when the app is not in the foreground. A separate duration timer is started by
 * subclasses; each stop reports the elapsed milliseconds and resets it.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;

import com.quavovo.hsing.HSingApplication;

public abstract class BasicUmengReportActivity extends BasicActivity {
    private long reportStartTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPageResumed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        onPageResumed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onPagePaused is skipped whenever HSingApplication.getInstance().isForeground() is true. The timer is stopped
        // either way.
        if (!HSingApplication.getInstance().isForeground()) {
            onPagePaused();
        }
        stopReportTimer();
    }

    protected void startReportTimer() {
        reportStartTime = System.currentTimeMillis();
    }

    protected void stopReportTimer() {
        // A zero start means no timer is running; for example, a start at 1000 ms and a stop at
        // 4500 ms report 3500.
        if (reportStartTime == 0) return;
        reportDuration(System.currentTimeMillis() - reportStartTime);
        reportStartTime = 0;
    }

    protected abstract void onPageResumed();

    protected abstract void onPagePaused();

    protected void reportDuration(long duration) {

    }
}
