/*
 * Invisible touch area that, after a hidden three-stroke gesture, cycles the URL configuration
 * between debug, beta and release and shows the new mode in a toast. Touch handling is a small
 * state machine over the view's four quadrants. gestureStarted and then gestureArmed record the
 * first two strokes, and gestureStep counts the corners of the final loop.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.UrlConfig;

/**
 * 隐藏手势：在 debug/beta/release 模式之间切换
 */

public class SwitchTestView extends View {
    private boolean gestureStarted;
    private boolean gestureArmed;
    private int gestureStep ;

    public SwitchTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Resets the gesture, then moves testMode and preReleaseMode from debug to beta to release and
     * back to debug, and rebuilds the URLs.
     */
    private void cycleBuildType() {
        gestureStarted = false;
        gestureArmed = false;
        gestureStep = 0;
        if (UrlConfig.testMode) {
            UrlConfig.testMode = false;
            UrlConfig.preReleaseMode = true;
        } else {
            if (UrlConfig.preReleaseMode) {
                UrlConfig.preReleaseMode = false;
            } else {
                UrlConfig.testMode = true;
            }
        }
        UrlConfig.initUrls();
        String mode = "release";
        if (UrlConfig.testMode) {
            mode = "debug";
        } else if (UrlConfig.preReleaseMode) {
            mode = "beta";
        }
        Toast.makeText(HSingApplication.getInstance(), mode, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The third stroke must start in the upper half; a lower start drops the whole
                // gesture.
                if (gestureArmed) {
                    gestureStep = 0;
                    if (y > getHeight() / 2) {
                        gestureStarted = false;
                        gestureArmed = false;
                        return false;
                    }
                } else if (gestureStarted) {
                    // The second stroke must start in the upper-left quadrant, or the gesture
                    // starts over.
                    if (y > getHeight() / 2 || x > getWidth() / 2) {
                        gestureStarted = false;
                        return false;
                    }
                } else {
                    // The first stroke must start in the upper-right quadrant. Returning false on
                    // DOWN means the rest of that touch is not delivered here.
                    if (y > getHeight() / 2 || x < getWidth() / 2) {
                        return false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Each corner counts only in order: upper-left, lower-left, lower-right, then
                // upper-right, which gives step 4. Points exactly on a midline match no quadrant.
                if (gestureArmed) {
                    if (y < getHeight() / 2 && x < getWidth() / 2) {
                        if (gestureStep == 0) gestureStep = 1;
                    } else if (y > getHeight() / 2 && x < getWidth() / 2) {
                        if (gestureStep == 1) gestureStep = 2;
                    } else if (y > getHeight() / 2 && x > getWidth() / 2) {
                        if (gestureStep == 2) gestureStep = 3;
                    } else if (y < getHeight() / 2 && x > getWidth() / 2) {
                        if (gestureStep == 3) gestureStep = 4;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (gestureArmed) {
                    // Lifting at step 4 switches the mode; lifting earlier keeps the view armed
                    // for another try.
                    if (gestureStep == 4) {
                        cycleBuildType();
                    }
                } else if (gestureStarted) {
                    // The second stroke must end lower-right; the first stroke must end
                    // lower-left.
                    if (y > getHeight() / 2 && x > getWidth() / 2) {
                        gestureArmed = true;
                    }
                } else {
                    if (y > getHeight() / 2 && x < getWidth() / 2) {
                        gestureStarted = true;
                    }
                }
                break;
            }
        }
        return true;
    }
}
