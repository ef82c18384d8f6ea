/*
 * Plays one of four bundled Lottie animations, chosen by stage, and hides the view when that
 * animation ends.
 */
package com.quavovo.hsing.views;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.valtemex.hsing.R;

/**
 * 倒计时动画View，按阶段播放对应动画
 */
public class RingCountDownView extends LottieAnimationView implements Animator.AnimatorListener {
    /**
     * Indexed directly by the stage argument, so playStage accepts only 0 to 3.
     */
    private int[] animationResIds = new int[]{R.raw.c_leizhu, R.raw.c_challenger1, R.raw.c_challenger2, R.raw.c_challenger3};

    public RingCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addAnimatorListener(this);
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Pausing and hiding on end keeps the view gone until the next playStage.
        pauseAnimation();
        setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    public void stopCountDown() {
        // Only pauses; the view stays visible at its current frame.
        pauseAnimation();
    }

    /**
     * 按阶段播放动画
     *
     * @param stage 阶段
     */
    public void playStage(int stage) {
        clearAnimation();
        setVisibility(View.VISIBLE);
        setRenderMode(RenderMode.HARDWARE);
        setAnimation(animationResIds[stage]);
        playAnimation();
    }
}
