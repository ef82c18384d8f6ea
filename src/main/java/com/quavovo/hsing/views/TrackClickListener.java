/*
 * A shared click listener whose only effect is to report the tapped view to the analytics SDK.
 */
package com.quavovo.hsing.views;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

final class TrackClickListener implements View.OnClickListener {
    /**
     * One instance with no state is shared by every view that uses it.
     */
    public static final TrackClickListener instance = new TrackClickListener();

    @Override
    @SensorsDataInstrumented
    public final void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
