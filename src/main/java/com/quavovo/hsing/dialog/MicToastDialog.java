/*
 * Non-cancelable prompt with two buttons whose clicks go to a listener supplied by the caller; no
 * code in this class dismisses it. showMode shows the dialog and switches between an in-room
 * variant and a countdown variant, recording the choice so the caller can read isInRoom. The
 * countdown text changes only when the caller calls updateCountdown, since the dialog runs no
 * timer of its own. When the app name is "wekara", the buttons are stacked vertically and the
 * window height wraps its content instead of using a fixed 135 dp.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.AppDialog;

import java.util.Locale;

public class MicToastDialog extends AppDialog {

    private View contentView;
    private TextView hintView;
    private RelativeLayout leftButton;
    private TextView leftText, rightText, countdownText;
    private boolean inRoom;
    private LinearLayout buttonLayout;

    /**
     * l receives clicks from both leftButton and rightText, so it has to tell them apart by the
     * view it is given.
     */
    public MicToastDialog(Context context, View.OnClickListener l) {
        super(context, R.style.dialog);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_mic_toast, null);
        hintView = contentView.findViewById(R.id.mic_toast_hint);
        leftButton = contentView.findViewById(R.id.mic_toast_bt1);
        leftText = contentView.findViewById(R.id.mic_toast_tv1);
        countdownText = contentView.findViewById(R.id.mic_toast_tv1_time);
        rightText = contentView.findViewById(R.id.mic_toast_tv2);
        buttonLayout = contentView.findViewById(R.id.mic_toast_bt_ll);
        TextView title = contentView.findViewById(R.id.tv_mic_toast_title);
        title.setText(ResourceHelper.getInstance().getString(R.string.mic_toast_title));

        leftButton.setOnClickListener(l);
        rightText.setOnClickListener(l);

        // Back presses and outside taps do not close this dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (ApiConfig.appName.equals("wekara")) {
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(0.33f));
            contentView.findViewById(R.id.line).setLayoutParams(params);
            leftButton.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            leftButton.getLayoutParams().height = ScreenUtil.dpToPx(44.67f);
            rightText.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            rightText.getLayoutParams().height = ScreenUtil.dpToPx(44.67f);
        }
    }

    public boolean isInRoom() {
        return inRoom;
    }

    /**
     * @param inRoom   true表示当前用户在房间中，
     *                 false时显示放弃演唱的倒计时提示
     */
    public void showMode(boolean inRoom) {
        super.show();
        this.inRoom = inRoom;
        if (inRoom) {
            countdownText.setVisibility(View.GONE);
            hintView.setText(ResourceHelper.getInstance().getString(R.string.mic_toast_hint1));
            leftText.setText(ResourceHelper.getInstance().getString(R.string.mic_toast_warn_later));
            rightText.setText(ResourceHelper.getInstance().getString(R.string.mic_toast_inkroom1));
        } else {
            countdownText.setVisibility(View.VISIBLE);
            hintView.setText(ResourceHelper.getInstance().getString(R.string.mic_toast_hint2));
            leftText.setText(ResourceHelper.getInstance().getString(R.string.give_up_sing));
            // The countdown starts at 10; Locale.US keeps the formatted number the same on every
            // device locale.
            countdownText.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.mic_toast_give_up_d), 10));
            rightText.setText(ResourceHelper.getInstance().getString(R.string.mic_toast_inkroom2));
        }
    }

    /**
     * Only rewrites the text and leaves its visibility alone, so the new value is visible only
     * after showMode(false).
     */
    public void updateCountdown(int countdown) {
        countdownText.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.mic_toast_give_up_d), countdown));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setContentView(contentView);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtil.dpToPx(288);
        // Wrap height goes with the stacked buttons set up in the constructor; other app names
        // keep a fixed 135 dp.
        if (ApiConfig.appName.equals("wekara")) {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            params.height = ScreenUtil.dpToPx(135);
        }
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.6f;
        window.setAttributes(params);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
