/*
 * A banner that follows the state of the vote timer from the room's activity module. It registers
 * as a listener while attached to a window and unregisters when detached. The running state slides
 * the banner in or hides it. Time updates rewrite its text, and a timeout switches it to a
 * finished message. Tapping it opens a web dialog carrying the vote id, and hides the banner if
 * the vote is no longer running.
 */
package com.quavovo.hsing.room.kroom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.room.kroom.helper.VoteTimer;
import com.quavovo.hsing.utils.Constants;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.popwindow.WebDialog;

import java.util.Locale;

public final class VoteNotifyView extends FrameLayout implements View.OnClickListener, VoteTimer.VoteListener {
    private TextView notifyTv;
    private TextView goTv;

    private ObjectAnimator slideAnimator;

    /**
     * Captured once at construction, so a later change in screen width does not change the slide
     * distance.
     */
    private final float slideDistance = ScreenUtil.getScreenWidth() * 1.0f;

    public VoteNotifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onTimeout() {
        notifyTv.setText(HSingApplication.getResString(R.string.vote_finish));
    }

    @Override
    public void onRunningChanged(boolean isRunning) {
        if (isRunning) {
            showNotify();
        } else {
            hideNotify();
        }
    }

    @Override
    public void onTimeTextChanged(String timeText, boolean isRunning) {
        if (isRunning) {
            notifyTv.setText(String.format(Locale.US, HSingApplication.getResString(R.string.vote_notify_s), timeText));
        } else {
            // A stopped timer fills the placeholder with an empty string instead of the time text.
            notifyTv.setText(String.format(Locale.US, HSingApplication.getResString(R.string.vote_notify_s), ""));
        }
    }

    @Override
    public void onIdle() {
        hideNotify();
    }

    /**
     * Cancels any slide in progress before hiding, so the banner disappears immediately.
     */
    public void hideNotify() {
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        setVisibility(GONE);
    }

    public void showNotify() {
        // The animator is built once and reused, so the slide direction is fixed by the language
        // setting at the first show.
        if (slideAnimator == null) {
            // Slides in from the start edge; mirrored for RTL layouts.
            int dir = Constants.isRtlLanguage() ? -1 : 1;
            // In LTR dir is 1, so the banner starts one screen width to the left and slides to 0.
            // In RTL it starts one screen width to the right.
            slideAnimator = ObjectAnimator.ofFloat(this, "translationX", -slideDistance * dir, 0);
            if (slideAnimator != null) {
                slideAnimator.setDuration(500L);
            }

            if (slideAnimator != null) {
                slideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Becomes visible only when the slide starts, so it is never seen sitting
                        // at its final position before the animation.
                        setVisibility(VISIBLE);
                    }
                });
            }
        }
        if (slideAnimator != null) {
            slideAnimator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removeListener in onDetachedFromWindow, so callbacks only arrive while the
        // view is attached.
        RoomModuleHub.getActivityModule().addListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        WebDialog dialog = WebDialog.Factory.create(Constants.URL_JOIN_VOTE, 1.24f);
        Bundle args = dialog.getArguments();
        // If the dialog has no arguments bundle, no vote id is added and null is set back.
        if (args != null) {
            VoteTimer vote = RoomModuleHub.getActivityModule();
            args.putInt("extra_vote_id", vote.getPlayInfoId());
        }
        dialog.setArguments(args);

        dialog.show(KRoomDialogManager.getInstance().getFragmentManager(), "WebDialog");

        VoteTimer vote = RoomModuleHub.getActivityModule();
        // A running vote keeps the banner; an ended one is hidden once the dialog opens.
        if (!vote.isRunning()) {
            setVisibility(GONE);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RoomModuleHub.getActivityModule().removeListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are added only here, after XML inflation, so the text fields stay null for
        // an instance built directly with a constructor.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_vote_notify_view, this, true);
        notifyTv = findViewById(R.id.notify);
        goTv = findViewById(R.id.go);

        notifyTv.setText(String.format(Locale.US, HSingApplication.getResString(R.string.vote_notify_s), ""));

        goTv.setText(HSingApplication.getResString(R.string.vote_go));

        // The whole banner takes the click; the go label has no listener of its own.
        setOnClickListener(this);
    }

    public VoteNotifyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
