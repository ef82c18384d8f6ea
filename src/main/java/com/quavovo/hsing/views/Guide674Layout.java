/*
 * A full-area overlay that hides itself when clicked and stores false under key_674_tip in
 * SettingsStore.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.utils.SettingsStore;

public final class Guide674Layout extends ConstraintLayout implements View.OnClickListener {

    public Guide674Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(final View view) {
        // Every click on the layout hides it, writes the flag and then sends the analytics click
        // report, in that order.
        setVisibility(View.GONE);
        SettingsStore.getInstance().putBoolean("key_674_tip",false);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

}
