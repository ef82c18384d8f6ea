/*
 * Draws a clip's frames from a FrameCacheReader, blending them onto the canvas with SCREEN mode.
 * draw asks the reader for the frame at the clip-relative time. When a new frame arrives, the
 * frame held before goes back to BitmapPool and the new one is kept, so a missing frame redraws
 * the last one. onTick seeks the reader to the given timestamp and requires the reader to be
 * non-null. Each draw logs its timestamp and how long the draw took.
 */
package com.quavovo.hsing.effect.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.quavovo.hsing.clipeffect.ClipEffect;
import com.quavovo.hsing.media.frame.BitmapPool;
import com.quavovo.hsing.media.frame.FrameCacheReader;
import com.quavovo.hsing.model.Clip;
import com.quavovo.hsing.videoedit.RenderParam;

import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

public final class VideoEffect extends ClipEffect {
    /**
     * Set once in the constructor and never reassigned in this class.
     */
    private FrameCacheReader videoPlayer;
    /**
     * The frame currently shown, owned by this effect until it is replaced, at which point it is
     * returned to the pool.
     */
    private Bitmap currentBitmap;

    public VideoEffect(Clip clip, RenderParam param, String videoPath, boolean mute) {
        super(clip, param, false, mute, false, 16, null);
        Intrinsics.checkNotNullParameter(clip, "clip");
        Intrinsics.checkNotNullParameter(param, "param");
        Intrinsics.checkNotNullParameter(videoPath, "videoPath");
        videoPlayer = new FrameCacheReader(videoPath, true, mute);
    }

    @Override
    public void release() {
        FrameCacheReader frameCacheReader = videoPlayer;
        if (frameCacheReader != null) {
            frameCacheReader.prepare();
        }
    }

    @Override
    public void update(long timeMs) {
        FrameCacheReader frameCacheReader = videoPlayer;
        if (frameCacheReader != null) {
            frameCacheReader.release();
        }
    }

    @Override
    public void draw(Canvas canvas, long timeMs) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // The layout rect follows the canvas size on every draw.
        getRect().set(0, 0, canvas.getWidth(), canvas.getHeight());

        Log.d("ddddd", "dddd3 timestamp: " + timeMs);
        // Start of the render timing that is logged at the end of draw.
        long startTime = System.currentTimeMillis();
        // Frame time is relative to the clip's start: timeMs 5000 with startTime 1200 asks for the
        // frame at 3800.
        long currentTime = timeMs - getRenderParam().getStartTime();
        FrameCacheReader frameCacheReader = videoPlayer;

        Bitmap frame = frameCacheReader != null ? frameCacheReader.getFrame(currentTime) : null;
        // Only a new frame replaces the held one, and the old frame returns to the pool at that
        // moment; a null result keeps the last frame on screen.
        if (frame != null) {
            if (currentBitmap != null) {
                BitmapPool.Companion.recycle(currentBitmap);
            }
            currentBitmap = frame;
        }

        // Nothing is drawn until the reader has returned a first frame.
        if (currentBitmap != null) {
            saveState(canvas, getPaint());
            layoutBitmap(getRect(), currentTime, currentBitmap);
            Collection animations = getClip().getAnimations();
            // With no animations on the clip, the frame gets layout only, with no alpha or
            // transform step.
            if (animations == null || animations.isEmpty()) {
                //do nothing
            } else {
                int animsCount = getClip().getAnimations().size();

                for(int i = 0; i < animsCount; i++) {
                    updateAnimation(getClip().getAnimations().get(i), currentTime, currentBitmap);
                }

                applyAlpha(canvas, getPaint(), currentTime, currentBitmap);
                applyTransform(canvas, getPaint(), currentTime, currentBitmap);
            }

            // SCREEN sets each channel to s + d - s*d, so black parts of the frame leave the
            // canvas unchanged and brighter parts lighten it. The mode is cleared right after the
            // draw.
            getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
            canvas.drawBitmap(currentBitmap, null, getTargetRect(), getPaint());
            getPaint().setXfermode(null);
            restoreState(canvas, getPaint());
        }
        long endTime = System.currentTimeMillis();
        Log.d("ddddd", "normal effect render time: " + (endTime - startTime));
    }

    @Override
    public void onTick(long timeStamp) {
        super.onTick(timeStamp);
        FrameCacheReader frameCacheReader = videoPlayer;
        Intrinsics.checkNotNull(frameCacheReader);
        // The reader is sought to the raw timestamp, not to a time relative to the clip's start.
        frameCacheReader.seekTo(timeStamp);
    }
}
