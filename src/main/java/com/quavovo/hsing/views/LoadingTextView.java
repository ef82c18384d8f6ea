/*
 * Vertical column with an icon above a caption, built in code and hidden until show is called.
 * show spins the icon with the set_progressbar animation and hide clears it, while the setters
 * pass values straight to the icon or the text.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ScreenUtil;

public class LoadingTextView extends LinearLayout {
    private ImageView iconView;
    private TextView textView;
    
    public LoadingTextView(Context context) {
        super(context);
        initViews();
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs from the one-argument constructor or from onFinishInflate; the other constructors rely
     * on inflation to call it. The caption is an HSingTextXView centered under the icon with a 12
     * dp gap, converted to pixels for this context.
     */
    private void initViews() {
        setOrientation(VERTICAL);
        setVisibility(GONE);
        iconView = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconView.setLayoutParams(layoutParams);
        addView(iconView);

        textView = new HSingTextXView(getContext());
        layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = ScreenUtil.dpToPxWithContext(getContext(), 12.0F);
        textView.setLayoutParams(layoutParams);
        addView(textView);
    }

    public void hide() {
        setVisibility(GONE);
        iconView.clearAnimation();
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * A new animation is loaded on every show and replaces whatever the icon was running.
     */
    public void show() {
        setVisibility(VISIBLE);
        Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.set_progressbar);
        iconView.startAnimation(myAnim);
    }

    /**
     * Gives callers direct access for styling that the setters below do not cover.
     */
    public TextView getTextView() {
        return textView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setImageSrc(int resId) {
        iconView.setImageResource(resId);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(float size) {
        textView.setTextSize(size);
    }
}
