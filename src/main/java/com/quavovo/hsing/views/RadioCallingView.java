/*
 * Shows a user's avatar next to a call timer that ticks once a second through a Handler bound to
 * the thread that inflated the view. show() sets the starting seconds, loads the avatar and starts
 * the ticks. Each tick adds one second, redraws the text and reposts itself only while the view is
 * VISIBLE. hide(), detaching and show() clear pending ticks before anything new is queued, and
 * reattaching restarts them, so at most one chain runs. A tap opens the shown user's profile.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
public class RadioCallingView extends LinearLayout implements View.OnClickListener{

    private RoundImageView1 icon;
    private TextView timeView;
    private Handler handler;
    private KRoomUserInfo userInfo;
    private int seconds;


    public RadioCallingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hours, minutes and seconds are used only above 3600 seconds, so 3600 itself still takes the
     * two-field branch and 3601 takes the three-field one.
     */
    private void updateTimeText(){
        String s;
        if (seconds > 3600) {
            String[] times = TimeFormatUtil.splitDurationHms(seconds);
            s = times[0] + ":" + times[1] + ":" + times[2];
        } else {
            String[] times = TimeFormatUtil.splitDurationMs(seconds);
            s = times[0] + ":" + times[1];
        }
        timeView.setText(s);
    }

    public void hide() {
        setVisibility(INVISIBLE);
        handler.removeCallbacksAndMessages(null);
    }

    public void show(final KRoomUserInfo info, final int seconds){
        this.seconds = seconds;
        userInfo = info;
        ImageLoader.getInstance().showUrlWith(icon, info.getMiddleHeadImg(), ImageDefaults.loginOptions);
        updateTimeText();
        // Clearing first keeps a repeated show() from starting a second tick chain alongside one
        // already queued.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(0, 1000);
        setVisibility(VISIBLE);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        KRoomDialogManager.getInstance().openUserProfile(userInfo);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only after inflation, and handler is created here too, so show() and
        // hide() need this method to have run first.
        icon = (RoundImageView1) findViewById(R.id.radio_calling_icon);
        timeView = (TextView) findViewById(R.id.radio_calling_time);
        setOnClickListener(this);
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ++seconds;
                updateTimeText();
                if(getVisibility() == VISIBLE){
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // userInfo stays null until show() runs, so a view attached before it was ever shown
        // starts no timer.
        if (userInfo != null && getVisibility() == VISIBLE) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
