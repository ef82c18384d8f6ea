/*
 * Frame animation is driven by a main-looper Handler that reposts the same Runnable every frameMs.
 * createAnimation turns an array resource into drawable ids and wraps them with the view. start()
 * resets to frame 0 and shows it at once. run() then advances one frame per post until the array
 * ends. At the end it either wraps for a loop or stops and calls the listener.
 */
package com.quavovo.hsing.utils;

import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.quavovo.hsing.HSingApplication;

/**
 * Plays frame animations on views: the frames are the drawables of an array resource, shown one
 * after another over the given duration, once or in a loop; an image view shows them as its image,
 * any other view as its background.
 */
public class FrameAnimator {

    public interface AnimationCallback {
        /** The last frame of a one-shot run has shown. */
        void onFinished();
    }

    private static FrameAnimator instance;

    private FrameAnimator() {
    }

    /**
     * Lazily created under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized FrameAnimator getInstance() {
        if (instance == null) {
            instance = new FrameAnimator();
        }
        return instance;
    }

    public FrameAnimation createAnimation(View view, int framesArrayRes, int durationMs) {
        TypedArray array = HSingApplication.getInstance().getResources().obtainTypedArray(framesArrayRes);
        int[] frames = new int[array.length()];
        for (int i = 0; i < frames.length; i++) {
            // An entry that is not a resource yields id 0.
            frames[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return new FrameAnimation(view, frames, durationMs);
    }

    public static class FrameAnimation implements Runnable {
        private final View view;
        private final int[] frames;
        private final long frameMs;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean loop;
        private boolean running;
        private int index;
        private AnimationCallback listener;

        FrameAnimation(View view, int[] frames, int durationMs) {
            this.view = view;
            this.frames = frames;
            // Each frame gets an equal slice of the duration, at least 1 ms: 1000 ms over 8 frames
            // gives 125 ms, while 2 ms over 3 frames rounds to 0 and is raised to 1.
            this.frameMs = frames.length == 0 ? durationMs : Math.max(1, durationMs / frames.length);
        }

        public boolean isLoop() {
            return loop;
        }

        public void setLoop(boolean loop) {
            this.loop = loop;
        }

        public void setListener(AnimationCallback listener) {
            this.listener = listener;
        }

        public void start() {
            // Clears any pending post first, so restarting a running animation does not leave two
            // chains of frames alive.
            stop();
            if (frames.length == 0 || view == null) {
                return;
            }
            running = true;
            index = 0;
            // The first frame shows synchronously on the caller's thread; later frames run on the
            // main thread.
            run();
        }

        public void stop() {
            running = false;
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (!running) {
                return;
            }
            // Reached one frameMs after the last frame was shown, so onFinished comes that much
            // after the final frame appears.
            if (index >= frames.length) {
                if (!loop) {
                    running = false;
                    if (listener != null) {
                        listener.onFinished();
                    }
                    return;
                }
                index = 0;
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(frames[index++]);
            } else {
                view.setBackgroundResource(frames[index++]);
            }
            handler.postDelayed(this, frameMs);
        }
    }
}
