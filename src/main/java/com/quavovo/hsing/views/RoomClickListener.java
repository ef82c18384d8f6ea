/*
 * Click handler for a room card. It packs the room's id and name from the given model into a
 * Bundle, posts it on the app event bus as event code 6601, then reports the click to the
 * analytics helper.
 */
package com.quavovo.hsing.views;

import android.os.Bundle;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.EventBus.EventMessage;
import com.quavovo.hsing.model.RecomKTV;

final class RoomClickListener implements View.OnClickListener {

    /**
     * Read on each click, not when the listener is constructed.
     */
    final RecomKTV ktv;
    RoomClickListener(RecomKTV ktv) {
        this.ktv = ktv;
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        Bundle data = new Bundle();
        data.putInt("extra_kroom_id", ktv.getKroom().getRid());
        data.putString("extra_kroom_name", ktv.getKroom().getRname());
        EventMessage src = new EventMessage(6601);
        src.extra = data;
        EventBus.getInstance().post(src);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
