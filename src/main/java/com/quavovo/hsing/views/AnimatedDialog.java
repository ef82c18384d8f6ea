/*
 * Builds a dialog from the dialog_animated layout and plays a 1.5 s animation on each successful
 * show, scaling its image from half size to full while fading it in. Listeners added through
 * addAnimatorListener are attached to that one animator, so they hear every run. dismiss cancels a
 * running animation first, so listeners then get onAnimationCancel followed by onAnimationEnd.
 */
package com.quavovo.hsing.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.valtemex.hsing.R;

/**
 * Dialog that plays a short animation of its image each time it is shown; its listeners learn
 * when the animation ends.
 */
public class AnimatedDialog extends BaseDialog {
    private static final long DURATION = 1500;
    private final ObjectAnimator animator;

    public AnimatedDialog(Context context, int themeResId) {
        super(context, themeResId);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_animated, null);
        setContentView(contentView);
        View image = contentView.findViewById(R.id.animated_dialog_image);
        animator = ObjectAnimator.ofPropertyValuesHolder(image,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.5f, 1f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
        animator.setDuration(DURATION);
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    @Override
    public void show() {
        super.show();
        // Starts the animation only when super.show actually left the dialog showing.
        if (isShowing()) {
            animator.start();
        }
    }

    @Override
    public void dismiss() {
        if (animator.isStarted()) {
            animator.cancel();
        }
        super.dismiss();
    }
}
