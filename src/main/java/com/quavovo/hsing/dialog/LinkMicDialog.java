/*
 * Shows a bottom sheet for a link-mic call and drives its progress display through callState. show
 * places the call through KRadioJNI when the state is 0 and switches to state 1, which animates
 * dots. Outside code calls setCallState(2) on connect to start a one-second timer, or 0 to reset.
 * Handler messages 0 and 1 each reschedule themselves only while callState still matches, so
 * changing the state ends each loop. Hang-up closes the live call, mutes the voice engine and
 * resets the state.
 */
package com.quavovo.hsing.dialog;

import JNI.pack.KRadioJNI;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.agora.VoiceEngine;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.BaseDialog;
import com.quavovo.hsing.views.RoundImageView1;

public class LinkMicDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Runs on the thread that builds the dialog; message 0 is the call-time tick and message 1 is
     * the dot frame.
     */
    private Handler timerHandler;
    private View rootView;
    private RoundImageView1 avatarView;
    private TextView nameText;
    private ImageView miniButton;
    private ImageView hangupButton;
    private TextView callTimeText;
    private TextView dotsText;
    // 0 = idle, 1 = calling, 2 = connected
    private int callState = 0;
    private int callSeconds = 0;
    /**
     * Seven frames from empty to six dots; dotIndex steps through them and wraps.
     */
    private String[] dotFrames = {"", ".", "..", "...", "....", ".....", "......"};
    private int dotIndex = 0;

    public LinkMicDialog(Context context) {
        super(context, R.style.dialog);
        rootView = View.inflate(context, R.layout.dialog_link_mic, null);
        avatarView = (RoundImageView1) rootView.findViewById(R.id.link_mic_icon);
        avatarView.setBorder(2.0F, context.getResources().getColor(R.color.blue_light));
        nameText = (TextView) rootView.findViewById(R.id.link_mic_name);
        miniButton = (ImageView) rootView.findViewById(R.id.link_mic_mini);
        miniButton.setOnClickListener(this);
        hangupButton = (ImageView) rootView.findViewById(R.id.link_mic_hangup);
        hangupButton.setOnClickListener(this);
        callTimeText = (TextView) rootView.findViewById(R.id.link_mic_calltime);
        dotsText = (TextView) rootView.findViewById(R.id.link_mic_calltime_ani);
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case 0: {
                        // The counter is not reset when state 2 begins, so it keeps counting from
                        // its current value; only state 0 or hang-up sets it back to 0.
                        callSeconds++;
                        String[] parts = TimeFormatUtil.splitDurationHms(callSeconds);
                        callTimeText.setText(parts[0] + ":" + parts[1] + ":" + parts[2]);
                        // The tick posts the next one only while connected, so any other state
                        // stops the timer after the current tick.
                        if (callState == 2) {
                            timerHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                        break;
                    }
                    case 1: {
                        dotIndex++;
                        // When the index goes past the last frame (6 to 7), it wraps to 0 and
                        // shows the empty frame, restarting the dots.
                        if (dotIndex >= dotFrames.length) {
                            dotIndex = 0;
                        }
                        dotsText.setText(dotFrames[dotIndex]);
                        if (callState == 1) {
                            timerHandler.sendEmptyMessageDelayed(1, 650);
                        }
                        break;
                    }
                }
            }
        };
        ((TextView) rootView.findViewById(R.id.tv_cancel)).setText(ResourceHelper.getInstance().getString(R.string.cancel));
        ((TextView) rootView.findViewById(R.id.tv_link_mic_mini)).setText(ResourceHelper.getInstance().getString(R.string.link_mic_mini));
    }

    public int getCallState() {
        return callState;
    }

    public void bindUser(KRoomUserInfo kRoomUserInfo) {
        if (kRoomUserInfo == null) {
            return;
        }
        ImageLoader.getInstance().showUrlWith(avatarView, kRoomUserInfo.getMiddleHeadImg(), ImageDefaults.loginOptions);
        nameText.setText(kRoomUserInfo.getName());
    }

    /**
     * State 1 is only stored here; the dot loop starts in show.
     */
    public void setCallState(int state) {
        callState = state;
        if (state == 2) {
            dotsText.setVisibility(View.GONE);
            // Clearing all messages stops a pending dot frame before the first one-second tick is
            // queued.
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler.sendEmptyMessageDelayed(0, 1000);
        } else if (state == 0) {
            dotsText.setVisibility(View.GONE);
            callSeconds = 0;
            timerHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Both buttons close the dialog, but only hang-up ends the call; the minimise button
        // leaves callState as it is, so a later show does not redial.
        if (view.getId() == R.id.link_mic_hangup) {
            KRadioJNI.closeLive();
            VoiceEngine.getInstance().setMuted(true);
            callState = 0;
            callSeconds = 0;
            timerHandler.removeCallbacksAndMessages(null);
        }
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setContentView(rootView);
        WindowManager.LayoutParams params = window.getAttributes();
        // MATCH_PARENT width, fixed height, bottom gravity.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = ScreenUtil.dpToPx(319.3F);
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.6F;
        params.windowAnimations = R.style.popWindow_animation;
        window.setAttributes(params);
        // Clears FLAG_ALT_FOCUSABLE_IM so the dialog window keeps the default
        // input-method interaction.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void show() {
        super.show();
        // Only an idle dialog starts a call, which makes repeated shows during a call or
        // connection only redisplay the sheet.
        if (callState == 0) {
            callTimeText.setText(ResourceHelper.getInstance().getString(R.string.wait_for_answer));
            KRadioJNI.callLive();
            callState = 1;
            dotsText.setVisibility(View.VISIBLE);
            // Removing any queued frame first keeps a single dot loop running.
            timerHandler.removeMessages(1);
            timerHandler.sendEmptyMessageDelayed(1, 650);
        }
    }
}
