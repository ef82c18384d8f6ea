/*
 * Draws a ring that grows and fades around a speaker's avatar in a one-second loop. startAnimation
 * makes the view visible and drives phase from 0 to 1 with a repeating animator, and each new
 * phase redraws. onDraw turns phase into radius, stroke width and alpha. stopAnimation cancels the
 * animator and hides the view, and detaching calls it.
 */
package com.quavovo.hsing.room.kroom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring that pulses around a speaker's avatar while they talk: blue for a man, pink for a
 * woman.
 */
public class SpeakAnimView extends View {

    private static final int MALE_COLOR = Color.parseColor("#4FC3F7");
    private static final int FEMALE_COLOR = Color.parseColor("#F48FB1");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * 0 at the start of each pulse, 1 at its end.
     */
    private float phase;

    public SpeakAnimView(Context context) {
        this(context, null);
    }

    public SpeakAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(MALE_COLOR);
        setVisibility(INVISIBLE);
    }

    public void setSpeakerGender(boolean male) {
        // setColor resets alpha to opaque, but onDraw sets alpha again on every frame.
        paint.setColor(male ? MALE_COLOR : FEMALE_COLOR);
        invalidate();
    }

    public void startAnimation() {
        // Returns early so repeated starts do not stack animators on the same view.
        if (animator != null && animator.isRunning()) {
            return;
        }
        setVisibility(VISIBLE);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        // Repeats without end; only stopAnimation or detaching ends it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        // For a 100 px view, maxRadius is 50, so the radius goes from 35 at phase 0 to 50 at phase
        // 1.
        float radius = maxRadius * (0.7f + 0.3f * phase);
        paint.setStrokeWidth(maxRadius * 0.08f);
        // Fades from opaque (255) at phase 0 to invisible at phase 1.
        paint.setAlpha((int) (255 * (1f - phase)));
        // Subtracting the stroke width keeps the whole stroke inside the view; e.g. a 4 px stroke
        // moves the 50 px radius to 46.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - paint.getStrokeWidth(), paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the endless animator so it stops redrawing a view no longer on screen.
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
