package com.quavovo.hsing.utils;

import android.app.Activity;

import com.quavovo.hsing.async.FetchAdsTask;
import com.quavovo.hsing.async.ThreadPoolManager;

/**
 * Keeps the main screen's saved ad list (the one AdsManager shows from) current: each refresh,
 * made when the main screen comes back after its start-up ads, fetches the list again through
 * FetchAdsTask on the thread pool while the screen is alive.
 */
public class RecommendAdManager {

    private final Activity activity;

    public RecommendAdManager(Activity activity) {
        this.activity = activity;
    }

    public void refresh() {
        if (activity.isFinishing()) {
            return;
        }
        ThreadPoolManager.getInstance().executeLong(new FetchAdsTask());
    }
}
