/*
 * Counts down from a set number of seconds once shown, calling onTick each second and dismissing
 * itself at zero. setCountdown must supply the count and a view first. Ticks are posted to that
 * view's message queue, and show and dismiss skip the dialog call when the owning activity is
 * finishing.
 */
package com.quavovo.hsing.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.quavovo.hsing.utils.Logger;

public class CountdownDialog extends Dialog {
    private int totalSeconds;
    private int remainingSeconds;
    private View countdownView;
    private boolean dismissed;
    /**
     * Each run reports the current count, decrements it and reposts itself one second later. With
     * 3 seconds it ticks 3, 2 and 1 at 0, 1 and 2 seconds, then dismisses at 3 seconds.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (remainingSeconds == 0) {
                CountdownDialog.this.dismiss();
                return;
            }
            onTick(remainingSeconds--);
            countdownView.postDelayed(this, 1000);
        }
    };

    public CountdownDialog(Context context) {
        this(context,0);
    }

    public CountdownDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected void onTick(int remainingSeconds) {
    }

    private void startCountdown() {
        if (totalSeconds <= 0) {
            return;
        }
        remainingSeconds = totalSeconds;
        // Removing any queued tick first keeps a repeated show from running two chains at once,
        // which would count down twice as fast.
        countdownView.removeCallbacks(tickRunnable);
        countdownView.post(tickRunnable);
    }

    @Override
    public void dismiss() {
        if (countdownView != null){
            countdownView.removeCallbacks(tickRunnable);
        }
        if (this.getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
            return;
        }
        try {
            super.dismiss();
            // Set only when super.dismiss returns normally, so a skipped or failed dismiss leaves
            // isDismissed unchanged.
            dismissed = true;
        } catch (Exception e) {
            Logger.logDebug("TEST","BaseDialog dismiss error " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        // getContext() is a theme wrapper around the context the dialog was built with.
        Context base = ((ContextWrapper) getContext()).getBaseContext();
        if (base instanceof Activity && ((Activity) base).isFinishing()) {
            return;
        }
        try {
            super.show();
            dismissed = false;
            startCountdown();
        } catch (Exception e) {
            Logger.logDebug("TEST","BaseDialog dismiss show " + e.getMessage());
            e.printStackTrace();
        }
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public void setCountdown(int totalSeconds, View countdownView) {
        this.totalSeconds = totalSeconds;
        this.countdownView = countdownView;
    }

}
