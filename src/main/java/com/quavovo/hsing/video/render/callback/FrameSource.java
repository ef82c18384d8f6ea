/*
 * Contract for a time-indexed frame provider: prepare, report duration, seek or advance, return a
 * Bitmap for a time, release; the nested helpers do nothing.
 */
package com.quavovo.hsing.video.render.callback;

import android.graphics.Bitmap;

public interface FrameSource {
    void prepare();

    long getDuration();

    void seekTo(long timeMs);

    void advanceTo(long timeMs);

    Bitmap getFrame(long time);

    void release();

    final class FrameSourceDefaults {
        public static void seekFrames(FrameSource src, long timeUs) {
        }

        public static void skipFrames(FrameSource src, long timeUs) {
        }
    }
}
