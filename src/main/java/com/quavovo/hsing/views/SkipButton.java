package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;

import java.util.Locale;

/**
 * "Skip" button of the start-up ad that counts the ad's seconds down and calls its cancel listener
 * when they run out.
 */
public class SkipButton extends AppCompatTextView {
    private int secondsLeft;
    private OnCancleListener cancelListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft <= 0) {
                if (cancelListener != null) {
                    cancelListener.onCancle();
                }
                return;
            }
            showSeconds();
            secondsLeft--;
            postDelayed(this, 1000);
        }
    };

    public SkipButton(Context context) {
        super(context);
    }

    public SkipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void showSeconds() {
        setText(String.format(Locale.US, "%s %d", ResourceHelper.getInstance().getString(R.string.skip2), secondsLeft));
    }

    public void setOnCancleListener(OnCancleListener listener) {
        cancelListener = listener;
    }

    /** Counts seconds down from the given number; at 0 the cancel listener is called. */
    public void start(int seconds) {
        removeCallbacks(tick);
        secondsLeft = seconds;
        post(tick);
    }

    public void stop() {
        removeCallbacks(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    public interface OnCancleListener {
        void onCancle();
    }
}
