/*
 * Confirmation dialog shown when leaving a room, offering a stay button and an exit button under a
 * title whose text depends on a remaining time. The layout is inflated and its views are wired
 * once in the constructor, and onCreate later attaches that same view to the window.
 * setRemainingTime only rewrites the title, so it can be called before or after the dialog is
 * shown.
 */
package com.quavovo.hsing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StringFormatter;

import java.util.Locale;

public class ExitKroomDialog extends Dialog implements View.OnClickListener{

    private View contentView;
    private TextView titleView;

    /**
     * Tapping outside or pressing back only dismisses; the room is left only through the exit
     * button.
     */
    public ExitKroomDialog(Context context) {
        super(context, R.style.dialog);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        contentView = View.inflate(context, R.layout.dialog_exit_kroom_treasure, null);
        initViews();
    }

    private void initViews() {
        titleView = contentView.findViewById(R.id.exit_kroom_title_tv);

        TextView tipView = contentView.findViewById(R.id.exit_kroom_tip_tv);
        tipView.setText(HSingApplication.getAppString(R.string.leave_room_clear_mic_tip));

        TextView stayRoomView = contentView.findViewById(R.id.exit_kroom_stay_room_tv);
        stayRoomView.setText(HSingApplication.getAppString(R.string.think));
        stayRoomView.setOnClickListener(this);

        TextView exitRoomView = contentView.findViewById(R.id.exit_kroom_exit_room_tv);
        exitRoomView.setText(HSingApplication.getAppString(R.string.kroom_exit));
        exitRoomView.setOnClickListener(this);
    }

    /**
     * Zero or negative seconds select the fixed text; otherwise the seconds are scaled to
     * milliseconds for formatDuration, so 90 is passed as 90000, and the result is substituted
     * into the format string.
     */
    public void setRemainingTime(int seconds) {
        if (seconds <= 0) {
            titleView.setText(HSingApplication.getAppString(R.string.exit_room_treasure_available));
        } else {
            String time = StringFormatter.formatDuration(seconds * 1000);
            titleView.setText(String.format(Locale.US, HSingApplication.getAppString(R.string.exit_room_treasure), time));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setContentView(contentView);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtil.dpToPx(307);
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.7f;
        window.setAttributes(params);
        // Clearing FLAG_ALT_FOCUSABLE_IM gives this focusable window the normal input-method
        // behaviour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Both buttons dismiss; the exit button then asks the room handler to leave with true. Any
        // other id only reaches the click tracking below.
        switch (v.getId()) {
            case R.id.exit_kroom_exit_room_tv:
                dismiss();
                KRoomHandler.getInstance().leaveRoom(true);
                break;
            case R.id.exit_kroom_stay_room_tv:
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
