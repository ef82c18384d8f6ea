/*
 * Short-lived popup that shows an awarded coin amount and then closes itself. showAward shows the
 * dialog, fills the text and posts hideRunnable with a 1500 ms delay. The runnable fades the
 * content from opaque to transparent over 400 ms and dismisses when the fade ends, so the popup
 * stays up for about 1.9 seconds. The dark rounded background is painted on the inner layout, and
 * onCreate removes the window's own background so only that shape shows.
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

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.views.AppDialog;
import com.quavovo.hsing.views.HSingTextXView;

public final class LiveOpenBoxDialog extends AppDialog {

    private View contentView;
    private HSingTextXView awardText;
    /**
     * Built in the constructor on the constructing thread's Looper, so the delayed hide runs on
     * that thread.
     */
    private Handler handler;
    private ConstraintLayout layout;
    private Runnable hideRunnable;

    public LiveOpenBoxDialog(Context context) {
        super(context, R.style.loading_dialog);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        contentView = View.inflate(context, R.layout.dialog_live_open_box, null);
        awardText = contentView != null ? contentView.findViewById(R.id.tv_live_open_box_bean) : null;
        layout = contentView != null ? contentView.findViewById(R.id.cl_live_open_box) : null;
        // Solid colour with a 15 dp corner radius on the inner layout, not on the window.
        BackgroundBuilder.factory.create(layout)
                .setSolidColor(HSingApplication.getAppColor(R.color.color_111111), ScreenUtil.dpToPxFloat(15));
        handler = new Handler();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setDuration(400);
                // Fill-after keeps the content transparent once the fade ends, so it does not
                // flash back to full opacity before dismiss takes effect.
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dismiss();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                View v = contentView;
                if (v != null) {
                    v.startAnimation(alphaAnimation);
                }
            }
        };
    }

    /**
     * Every call posts another hideRunnable, so two calls inside the 1500 ms delay schedule two
     * fades and two dismiss calls.
     */
    public final void showAward(int coin) {
        super.show();
        if (awardText != null) {
            awardText.setText(StringFormatter.format2(HSingApplication.getAppString(R.string.live_award_bean), coin));
        }
        if (handler != null) {
            handler.postDelayed(hideRunnable, 1500);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setContentView(contentView);
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        if (getWindow() != null) {
            // With no window background, only the layout's rounded shape is visible.
            getWindow().setBackgroundDrawable(null);
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
