/*
 * Full-size overlay with a frame-animation spinner and an optional caption, shown and hidden by
 * switching its own visibility. The views are built once, either by the one-argument constructor
 * or, for inflated instances, by onFinishInflate. show starts the animation drawable and hide
 * stops it, and several method names lead to these same two calls.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class LoadingDialogView extends FrameLayout implements View.OnClickListener {
    private ImageView loadingIcon;
    private View loadingLayout;
    private TextView loadingText;

    private AnimationDrawable loadingAnimation;

    public LoadingDialogView(Context context) {
        super(context);
        initViews();
    }

    public LoadingDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Skipped in the layout editor. The icon's drawable must be an AnimationDrawable or the cast
     * fails, and registering a click listener makes the overlay take taps so they do not reach the
     * views behind it.
     */
    private void initViews() {
        if (isInEditMode()) {
            return;
        }
        LayoutInflater.from(getContext()).inflate(R.layout.loading_dialog, this);
        loadingLayout = findViewById(R.id.loading_layout);
        loadingLayout.setBackground(null);
        loadingIcon = findViewById(R.id.loading_iv);
        loadingText = findViewById(R.id.loading_tv);

        loadingAnimation = (AnimationDrawable) loadingIcon.getDrawable();
        setOnClickListener(this);
    }

    public void hide() {
        setVisibility(GONE);
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Relies on initViews having run; in edit mode loadingAnimation stays null.
     */
    public void show() {
        setVisibility(VISIBLE);
        loadingAnimation.start();
    }

    /**
     * Does nothing except report the click to the analytics helper.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Empty or null text hides both the caption and the dark backing shape, leaving only the
     * spinner.
     */
    public void setText(String text) {
        if (TextUtils.isEmpty(text)) {
            loadingLayout.setBackground(null);
            loadingText.setVisibility(GONE);
            loadingText.setText("");
        } else {
            loadingLayout.setBackgroundResource(R.drawable.shape_loading_bg_black);
            loadingText.setVisibility(VISIBLE);
            loadingText.setText(text);
        }
    }

    public void start() {
        show();
    }

    public void startLoading() {
        show();
    }

    public void showLoading() {
        show();
    }

    public void stop() {
        hide();
    }

    public void hideLoading() {
        hide();
    }

    public void dismiss() {
        hide();
    }
}
