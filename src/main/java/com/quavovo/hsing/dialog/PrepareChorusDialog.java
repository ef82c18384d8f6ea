/*
 * Centered prompt telling the user that a chorus with the named user is being prepared or
 * cancelled, with a button whose label counts down from 5 and that closes the dialog at zero. A
 * Handler reposts one empty message per second. showPrompt restarts the count, and onDismiss
 * removes pending messages, so closing the dialog by the button, the countdown or any other way
 * stops the ticks.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.BaseDialog;

import java.util.Locale;

/**
 * 连麦倒计时计时器
 *
 */
public class PrepareChorusDialog extends BaseDialog implements DialogInterface.OnDismissListener {
    private View chorusView;
    private TextView confirmText;
    private Handler countdownHandler;
    /**
     * Seconds left on the button label, reset to 5 by each showPrompt.
     */
    private int countdown = 5;

    public PrepareChorusDialog(Context context) {
        super(context, R.style.dialog);
        setOnDismissListener(this);
        chorusView = LayoutInflater.from(context).inflate(R.layout.dialog_prepare_chorus, null);
        confirmText = chorusView.findViewById(R.id.dialog_prepare_chorus_bt);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                PrepareChorusDialog.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Each message decrements the count: shown at 5, the ticks give 4, 3, 2, 1, and the fifth
        // tick reaches 0 and dismisses, about five seconds after showing.
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                --countdown;
                if (countdown > 0) {
                    confirmText.setText(String.format(Locale.US, HSingApplication.getResString(R.string.know_d), countdown));
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                }else {
                    dismiss();
                }
            }
        };
    }

    /**
     * @param isPrepare 连麦还是取消连麦
     */
    public void showPrompt(String name, boolean isPrepare) {
        // The title uses the prepare or cancel string chosen by isPrepare, with name filled into
        // the format.
        super.show();
        ((TextView)chorusView.findViewById(R.id.dialog_prepare_chorus_tv)).setText(String.format(Locale.US, HSingApplication.getResString(isPrepare ? R.string.prepare_chorus_title_s : R.string.cancle_chorus_title_s), name));
        countdown = 5;
        confirmText.setText(String.format(Locale.US, HSingApplication.getResString(R.string.know_d), countdown));
        // Pending ticks are removed before the first new one is posted, so showing again while a
        // countdown runs does not start a second chain.
        countdownHandler.removeCallbacksAndMessages(null);
        countdownHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setContentView(chorusView);
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is 245dp wide, wraps its height, is centered and uses a 0.6 dim.
        params.width = ScreenUtil.dpToPx(245);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.6f;
        window.setAttributes(params);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Stops the countdown however the dialog is closed, so no ticks arrive after dismissal.
        countdownHandler.removeCallbacksAndMessages(null);
    }
}
