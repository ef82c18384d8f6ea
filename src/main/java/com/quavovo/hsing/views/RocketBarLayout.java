/*
 * Shows a banner that slides in from the right, scrolls one text across, fades out, then plays the
 * next queued text. showText starts playback when the banner is hidden and queues the text while
 * it is visible. The end of the fade-out hides the banner and takes the head of the queue, so
 * texts play one at a time in arrival order. initViews runs from onFinishInflate, so showText
 * works only after the layout has been inflated.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;

import java.util.LinkedList;

/**
 * 房间内火箭横幅，逐条滚动播放消息
 */

public final class RocketBarLayout extends RelativeLayout {
    public RocketBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * First-in, first-out list of texts that arrived while a banner was on screen; emptied by
     * clearAll.
     */
    private final LinkedList<String> pendingTexts = new LinkedList<>();
    private ScrollTextView scrollTextView;
    private void initViews() {
        View first = findViewById(R.id.rocket_scroll_tv);
        ScrollTextView second = (ScrollTextView) first;
        this.scrollTextView = second;

        // Limits the scrolling text to the screen width minus 104 dp.
        second.setMaxWidth(ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(104));
        scrollTextView.setEndWidth(0);
        scrollTextView.setSpeed(ScreenUtil.dpToPxFloat(43.33F));
        scrollTextView.setForce(true);
        scrollTextView.setCallback(new ScrollTextView.OnScrollFinishedListener() {
            @Override
            public final void onScrollFinished() {
                AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
                animation.setDuration(200L);
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hiding before taking the next text matters: showText checks visibility,
                        // and a banner that is still visible would only queue the text again.
                        RocketBarLayout.this.setVisibility(View.GONE);
                        // 播放队列中的下一条
                        if (!RocketBarLayout.this.pendingTexts.isEmpty()) {
                            String text = RocketBarLayout.this.pendingTexts.removeFirst();
                            RocketBarLayout.this.showText(text);
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                RocketBarLayout.this.startAnimation(animation);
            }
        });
        BackgroundBuilder.BuilderFactory factory = BackgroundBuilder.factory;
        View bgView = this.findViewById(R.id.bg_view);
        factory.create(bgView).setBackground(new int[]{0xFFFFCC3E, 0xFFFF944D}, GradientDrawable.Orientation.LEFT_RIGHT, 0,
                ScreenUtil.dpToPxFloat(13.0F), ScreenUtil.dpToPx(1.0F), 0xFFFFD500);
        // The shared listener only reports to analytics, so a tap on the banner has no other
        // effect.
        this.setOnClickListener(TrackClickListener.instance);
    }

    public final void clearAll() {
        if (scrollTextView != null) {
            // Stops the current scroll before dropping every queued text.
            scrollTextView.stop();
        }
        pendingTexts.clear();
    }

    public final void showText(String text) {
        // Null or empty texts are ignored rather than queued.
        if (!TextUtils.isEmpty(text)) {
            if (this.getVisibility() == View.VISIBLE) {
                // 正在播放时加入队列
                this.pendingTexts.add(text);
            } else {
                scrollTextView.setScrollText(text);
                this.setVisibility(View.VISIBLE);
                // X moves from one parent width to 0, so the banner slides in from the right edge.
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
                animation.setDuration(300L);
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Scrolling begins 300 ms after the 300 ms slide-in ends, so the text
                        // starts moving about 600 ms after showText.
                        scrollTextView.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                scrollTextView.start();
                            }
                        }, 300L);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                this.startAnimation(animation);
            }

        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up here because they exist only once inflation has finished.
        this.initViews();
    }
}
