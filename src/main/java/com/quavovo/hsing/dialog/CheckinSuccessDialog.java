/*
 * Shows a cancelable popup with two lines of text, then fades it out and closes it without user
 * action. showMessage shows the dialog, fills both texts and posts fadeOutTask on a Handler to run
 * 1500 ms later. The task runs a 400 ms alpha fade on the content view, and the fade's end calls
 * dismiss. dismiss also clears the animation and removes any pending fade, so closing the popup
 * early cancels the scheduled fade.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.BaseDialog;

/**
 * 签到成功提示
 */
public class CheckinSuccessDialog extends BaseDialog {

    private TextView beanText;
    private TextView checkinText;
    private View contentView;

    public CheckinSuccessDialog(Context context) {
        super(context, R.style.loading_dialog);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // Inflated once here and installed as the window content in onCreate, so every later show
        // reuses the same views.
        contentView=View.inflate(context,R.layout.dialog_checkin_success_new,null);
        beanText = (TextView) contentView.findViewById(R.id.dialog_checkin_success_getbean);
        checkinText = (TextView) contentView.findViewById(R.id.dialog_checkin_success_checkin);

        // A no-argument Handler binds to the looper of the thread that builds the dialog, so the
        // fade task runs on that thread.
        handler = new Handler();
    }

    private Handler handler;

    public void showMessage(String beanMessage,String checkinMessage) {
        super.show();
        beanText.setText(beanMessage);
        checkinText.setText(checkinMessage);
        // A second call before the fade posts another copy of the same Runnable; removeCallbacks
        // in dismiss drops every pending copy.
        handler.postDelayed(fadeOutTask,1500);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The fade keeps the view at alpha 0 after it ends, so clearing it here makes the content
        // visible again on the next show.
        contentView.clearAnimation();
        handler.removeCallbacks(fadeOutTask);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setContentView(contentView);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Only the height is fixed (101 dp); the width follows the content.
        layoutParams.height = ScreenUtil.dpToPxWithContext(getContext(),101);
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * 淡出隐藏的任务
     */
    Runnable fadeOutTask=new Runnable() {
        @Override
        public void run() {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
            alphaAnimation.setDuration(400);
            // Holds the last frame (fully transparent) until dismiss runs, instead of letting the
            // view snap back to opaque for a moment.
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    CheckinSuccessDialog.this.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            contentView.startAnimation(alphaAnimation);
        }
    };
}
