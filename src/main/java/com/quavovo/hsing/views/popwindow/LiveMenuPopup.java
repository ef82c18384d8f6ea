/*
 * Runs a small drop-down popup with two entries, one to start a live broadcast and one to open
 * live settings. toggle shows it under an anchor view or dismisses it if it is already showing,
 * and clicking either entry acts and then dismisses it.
 */
package com.quavovo.hsing.views.popwindow;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.room.live.control.LiveRoomEntry;
import com.quavovo.hsing.room.live.ui.LiveSettingActivity;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.ScreenUtil;

public class LiveMenuPopup extends BasePopupWindow implements View.OnClickListener {

    public LiveMenuPopup(Context context) {
        super(context);
        setAnimationStyle(R.style.AnimationMessage);
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_live_menu, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height is fixed at 79dp, while the width wraps the content.
        setHeight(ScreenUtil.dpToPx(79));

        TextView tvStartLive = contentView.findViewById(R.id.tvStartLive);
        TextView tvSettingLive = contentView.findViewById(R.id.tvSettingLive);
        tvStartLive.setText(HSingApplication.getResString(R.string.start_live));
        tvSettingLive.setText(HSingApplication.getResString(R.string.live_setting));
        contentView.findViewById(R.id.lyStartLive).setOnClickListener(this);
        contentView.findViewById(R.id.lyLiveSetting).setOnClickListener(this);
        setDimBackground(false);
    }

    public void toggle(View anchorView) {
        if (!isShowing()) {
            // RTL languages pin the popup to the start edge and others to the end; the x offset is
            // half the anchor's width and the y offset is the action-bar height.
            int gravity = ApiConfig.isRtlLanguage() ? Gravity.START : Gravity.END;
            this.showAtLocation(anchorView, Gravity.TOP | gravity, anchorView.getWidth() / 2, (int) anchorView.getResources().getDimension(R.dimen.action_bar_height));
        } else {
            this.dismiss();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyStartLive:
                // Enters the room as anchor, passing null and 0.
                LiveRoomEntry.Companion.getInstance().enterRoomByAnchor(null, 0);
                break;
            case R.id.lyLiveSetting:
                // Opens settings with role 500 and the application's current room id as rid.
                context.startActivity(new Intent(context, LiveSettingActivity.class).putExtra("role", 500).putExtra("rid", HSingApplication.getInstance().getRoomId()));
                break;
        }
        // Dismisses after either entry and for any other id.
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
