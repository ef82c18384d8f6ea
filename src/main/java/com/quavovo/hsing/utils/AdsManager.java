/*
 * Picks one ad to show from a JSON list kept in SettingsStore and rotates through that list across
 * calls. Each stored AdsPage has a start time, an end time and a show flag. A call opens at most
 * one dialog, moves the flag to the ad after the one shown, drops expired ads and writes the list
 * back, so the next call continues from there. Results reach the caller through AdsCallback.
 */
package com.quavovo.hsing.utils;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.quavovo.hsing.activity.AdsDialogFragment;
import com.quavovo.hsing.model.AdsPage;

import java.util.ArrayList;

public class AdsManager {

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private volatile static AdsManager instance;

    private AdsManager() {
    }

    public static AdsManager getInstance() {
        if (instance == null) {
            synchronized (AdsManager.class) {
                if (instance == null) {
                    instance = new AdsManager();
                }
            }
        }
        return instance;
    }

    public void showAds(FragmentActivity activity, AdsCallback callback) {
        final String adsInfo = SettingsStore.getInstance().getSaveAdsInfo();
        long currentTime = System.currentTimeMillis();
        try {
            ArrayList<AdsPage> arr = AdsPage.parseAdPagesFromJson(adsInfo);
            // An empty list reports onNoAds at once and writes nothing back; when ads exist but
            // none is flagged and due now, the method returns with no callback at all.
            if (arr.size() == 0) {
                callback.onNoAds();
                return;
            }
            ArrayList<AdsPage> passedAds = new ArrayList<AdsPage>();
            // The "show" flag moves on to the next ad in the list; expired ads are dropped
            for (int i = 0; i < arr.size(); i++) {
                AdsPage ads = arr.get(i);
                if (currentTime > ads.endtime) {
                    if (ads.show) {
                        // The index wraps with modulo, so a flag leaving the last ad goes to index
                        // 0.
                        arr.get((i + 1) % arr.size()).show = true;
                    }
                    passedAds.add(ads);
                } else if (currentTime < ads.starttime) {
                    if (ads.show) {
                        ads.show = false;
                        // With a single ad, the ad hands the flag back to itself, so one
                        // not-yet-started ad keeps show true for the next call.
                        arr.get((i + 1) % arr.size()).show = true;
                    }
                } else if (ads.show) {
                    ads.show = false;
                    arr.get((i + 1) % arr.size()).show = true;

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_ad", ads);
                    AdsDialogFragment adsFragment = new AdsDialogFragment();
                    adsFragment.setArguments(bundle);
                    adsFragment.setOnDismissListener(dialog -> callback.onAdDismissed());
                    adsFragment.show(activity.getSupportFragmentManager(), "AdsDialogFragment");
                    callback.onAdShown();
                    // Stopping here means ads after the shown one are not checked, so any of them
                    // that have expired are removed on a later call.
                    break;
                }
            }
            arr.removeAll(passedAds);
            if (!arr.isEmpty()) {
                boolean flagged = false;
                for (AdsPage a : arr) {
                    flagged |= a.show;
                }
                // If the flag was lost, for example because no stored ad carried it or it ended on
                // an ad that was removed, the first remaining ad gets it so the rotation can
                // resume.
                if (!flagged) {
                    arr.get(0).show = true;
                }
            }

            SettingsStore.getInstance().setSaveAdsInfo(AdsPage.toJsonArrayString(arr));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onNoAds();
        }
    }

    public interface AdsCallback {
        void onNoAds();
        void onAdShown();
        void onAdDismissed();
    }
}
