/*
 * Turns visibility into page-in, page-out and duration reports for subclasses. Each change to
 * visible calls reportPageIn. Stopping while the app is in the background calls reportPageOut and
 * sets mOut, so the next visible start reports in again.
 */
package com.quavovo.hsing.fragment;

import com.quavovo.hsing.HSingApplication;

public abstract class BasicUmengReportFragment extends BasicLazyLoadFragment {
    protected abstract void reportPageIn();

    protected abstract void reportPageOut();

    protected void reportPageDuration(long duration) {

    }

    private long mPageInTime;
    private boolean mOut;

    @Override
    protected void onStartVisible() {
        super.onStartVisible();
        if (!getUserVisibleHint() || !mOut) {
            // 不处理
        } else {
            reportPageIn();
        }
        mOut = false;
    }

    @Override
    protected void onStopVisible() {
        super.onStopVisible();
        if (!HSingApplication.getInstance().isForeground()) {
            mOut = true;
            reportPageOut();
        }
        requestReportPageDuration();
    }

    protected void markPageIn() {
        mPageInTime = System.currentTimeMillis();
    }


    @Override
    protected void onVisibleChanged(boolean onVisible) {
        if (onVisible) {
            reportPageIn();
        }
    }

    protected void requestReportPageDuration() {
        // Zero means no start is pending, so each markPageIn yields one report: a mark at 1000 ms
        // and a stop at 4500 ms report 3500.
        if (mPageInTime == 0) {
            return;
        }
        reportPageDuration(System.currentTimeMillis() - mPageInTime);
        mPageInTime = 0;
    }
}
