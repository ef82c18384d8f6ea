/*
 * Builds a modal confirm dialog shown before singing or a PK, with the user's own portrait, a tip
 * line and confirm and cancel buttons. The whole view is inflated and wired in the constructor, so
 * setTipCount, setMicItem and refreshButtonTexts work before the dialog is shown. onCreate only
 * attaches that view to the window and sizes it. Button taps hand the stored mic item to the
 * callback and leave dismissing to it.
 */
package com.quavovo.hsing.utils;

import JNI.pack.KMultipleJNI;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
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
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.room.kroom.helper.KRoomService;
import com.quavovo.hsing.room.kroom.helper.RoomStatus;
import com.quavovo.hsing.views.CountdownDialog;
import com.quavovo.hsing.views.HeadPortraitView;

import java.util.Locale;

/**********************************************************************************
 * Function: 唱歌二次确认弹框
 *
 **********************************************************************************/
public final class SingConfirmDialog extends CountdownDialog implements View.OnClickListener {
    /**
     * onClick calls it without a null check, so a callback must be supplied.
     */
    private final ConfirmCallback callback;

    private final TextView confirmText;
    private final TextView cancelText;

    private TextView tipText;
    private View dialogView;
    /**
     * Passed back unchanged to the callback; stays null unless setMicItem is called first.
     */
    private KMicItem micItem;

    public interface ConfirmCallback {
        void onConfirm(KMicItem micItem);
        void onCancel(KMicItem micItem);
    }

    public SingConfirmDialog(Activity context, ConfirmCallback clickCallback) {
        super(context, R.style.dialog);
        this.callback = clickCallback;
        dialogView = getLayoutInflater().inflate(R.layout.dialog_sing_confirm, null);
        // Neither the back key nor an outside tap closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Paints the dialog body with a white solid background through BackgroundBuilder.
        BackgroundBuilder.factory
                .setView(dialogView)
                .setSolidColor(HSingApplication.getColorById(R.color.pure_white),
                        ScreenUtil.dpToPxFloat(14.f));
        // The portrait shows the room info looked up for the uid that KMultipleJNI.getMyUid
        // returns.
        KRoomUserInfo userInfo = KMultipleJNI.getKUserInfo(KMultipleJNI.getMyUid());
        HeadPortraitView portrait = dialogView.findViewById(R.id.portrait_iv);
        portrait.setUserInfoFromKRoom(userInfo);
        tipText = dialogView.findViewById(R.id.tip_tv);
        confirmText = dialogView.findViewById(R.id.confirm_tv);
        // Labels start in singing form; refreshButtonTexts switches them for PK modes.
        confirmText.setText(HSingApplication.getStringById(R.string.begin_sing));
        confirmText.setOnClickListener(this);
        BackgroundBuilder.factory.setView(confirmText).setBackground(
                new int[]{HSingApplication.getColorById(R.color.zhuti_jianbian_start),
                        HSingApplication.getColorById(R.color.zhuti_jianbian_end)},
                GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPxFloat(18.f),
                0, 0);
        cancelText = dialogView.findViewById(R.id.cancel_tv);
        cancelText.setText(HSingApplication.getStringById(R.string.give_up_sing));
        cancelText.setOnClickListener(this);
    }

    public void setTipCount(int consumeTickets) {
        // Locale.US keeps the count in ASCII digits whatever the device language; the string
        // resource must hold one integer placeholder.
        tipText.setText(String.format(Locale.US, HSingApplication.getStringById(R.string.sing_confirm_tip), consumeTickets));
    }

    public void setMicItem(KMicItem kMicItem) {
        this.micItem = kMicItem;
    }

    public void refreshButtonTexts() {
        RoomStatus status = KRoomService.status();
        // Re-reads the room status on each call, so call it again after the room mode changes.
        if (status.isMode1Or2Or3()) {
            confirmText.setText(HSingApplication.getStringById(R.string.confirm_pk));
            cancelText.setText(HSingApplication.getStringById(R.string.give_up_pk));
        } else {
            confirmText.setText(HSingApplication.getStringById(R.string.begin_sing));
            cancelText.setText(HSingApplication.getStringById(R.string.give_up_sing));
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_tv:
                // The dialog does not dismiss itself here; the callback decides.
                callback.onConfirm(micItem);
                break;
            case R.id.cancel_tv:
                callback.onCancel(micItem);
                break;
        }
        // Runs after either branch, and for clicks on any other view, to report the click to the
        // analytics tracker.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        if(window != null) {
            // Attaches the view built in the constructor, so texts and state set before showing
            // are kept.
            window.setContentView(dialogView);
        }
        WindowManager.LayoutParams lp = window != null ? window.getAttributes() : null;
        if(lp != null)
            lp.width = ScreenUtil.dpToPx(269.f);
        if(lp != null)
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if(lp != null)
            lp.gravity = Gravity.CENTER;
        if(lp != null)
            lp.windowAnimations = android.R.style.Animation_Dialog;
        if(window != null)
            window.setAttributes(lp);
        if(window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
