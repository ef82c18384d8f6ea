// Replacement for SVGAPlayer's (com.opensource.svgaplayer) view: an ImageView that plays the SVGADrawable it
// shows, frame by frame at the animation's frame rate, with loops (0 or less: until stopped), a fill mode
// for the end, and the SVGACallback events.
package com.opensource.svgaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    public enum FillMode {
        Forward,
        Backward
    }

    private int loops;
    private boolean clearsAfterStop = true;
    private FillMode fillMode = FillMode.Forward;
    private SVGACallback callback;
    private ValueAnimator animator;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public void setFillMode(FillMode fillMode) {
        this.fillMode = fillMode;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /** Shows the animation (without starting it). */
    public void setVideoItem(SVGAVideoEntity videoItem) {
        stopAnimation(false);
        setImageDrawable(videoItem == null ? null : new SVGADrawable(videoItem));
    }

    /** Stops and removes the animation from the view. */
    public void clear() {
        stopAnimation(false);
        setImageDrawable(null);
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    public void startAnimation() {
        play(0);
    }

    /** Shows the given frame, and plays on from it when andPlay is set. */
    public void stepToFrame(int frame, boolean andPlay) {
        SVGADrawable drawable = svgaDrawable();
        if (drawable == null) {
            return;
        }
        stopAnimation(false);
        drawable.setCleared(false);
        drawable.setCurrentFrame(Math.max(0, Math.min(frame, drawable.getVideoItem().getFrames() - 1)));
        if (andPlay) {
            play(drawable.getCurrentFrame());
        }
    }

    public void pauseAnimation() {
        // Only a running animation is paused here, and onPause fires only then; SVGAPlayer's
        // pauseAnimation stops the animation without clearing it and calls onPause every time.
        if (isAnimating()) {
            animator.pause();
            if (callback != null) {
                callback.onPause();
            }
        }
    }

    public void stopAnimation() {
        stopAnimation(clearsAfterStop);
    }

    public void stopAnimation(boolean clear) {
        ValueAnimator running = animator;
        animator = null;
        if (running != null) {
            running.removeAllListeners();
            running.removeAllUpdateListeners();
            running.cancel();
        }
        SVGADrawable drawable = svgaDrawable();
        // With clear false, a drawable that is already cleared stays cleared in this stub, while
        // SVGAPlayer sets the drawable's cleared flag to the given value either way.
        if (clear && drawable != null) {
            drawable.setCleared(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation(clearsAfterStop);
    }

    private SVGADrawable svgaDrawable() {
        Drawable drawable = getDrawable();
        return drawable instanceof SVGADrawable ? (SVGADrawable) drawable : null;
    }

    private void play(int startFrame) {
        final SVGADrawable drawable = svgaDrawable();
        if (drawable == null) {
            return;
        }
        stopAnimation(false);
        drawable.setCleared(false);
        final SVGAVideoEntity video = drawable.getVideoItem();
        final int frames = Math.max(1, video.getFrames());
        final ValueAnimator anim = ValueAnimator.ofInt(startFrame, frames - 1);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(Math.max(1, (frames - startFrame) * 1000L / Math.max(1, video.fps)));
        anim.setRepeatCount(loops <= 0 ? ValueAnimator.INFINITE : loops - 1);
        anim.addUpdateListener(a -> {
            int frame = (Integer) a.getAnimatedValue();
            drawable.setCurrentFrame(frame);
            if (callback != null) {
                callback.onStep(frame, (frame + 1) / (double) frames);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (callback != null) {
                    callback.onRepeat();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (clearsAfterStop) {
                    drawable.setCleared(true);
                } else if (fillMode == FillMode.Backward) {
                    drawable.setCurrentFrame(0);
                }
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
        animator = anim;
        anim.start();
    }
}
