/*
 * Draws a video clip whose visibility comes from a second, mask video. Two FrameCacheReaders are
 * read in step. draw maps the clip-relative time into a loop as long as the shorter of the two
 * durations, then polls each reader until the two frame positions match near that time. It copies
 * the matched pair into reusable layer bitmaps and draws the result of
 * BitmapEffects.applyMaskAlpha on them. Polled frames come from BitmapPool and go back to it once
 * copied, and onTick seeks both readers to the same timestamp. The layer and output bitmaps
 * persist across draws until release recycles them.
 */
package com.quavovo.hsing.effect.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import com.quavovo.hsing.clipeffect.ClipEffect;
import com.quavovo.hsing.media.frame.BitmapEffects;
import com.quavovo.hsing.media.frame.BitmapPool;
import com.quavovo.hsing.media.frame.FrameCacheReader;
import com.quavovo.hsing.model.Animation;
import com.quavovo.hsing.model.Clip;
import com.quavovo.hsing.videoedit.RenderParam;

import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

public final class MaskedVideoEffect extends ClipEffect {
    /**
     * A plain paint used only to copy frames into the layers, so the shared paint's alpha and
     * xfermode never affect those copies.
     */
    private final Paint paint2;
    private FrameCacheReader videoPlayer;
    private FrameCacheReader maskPlayer;
    private Bitmap videoLayer;
    private Bitmap maskLayer;
    private Bitmap outputBitmap;
    private Canvas videoCanvas;
    private Canvas maskCanvas;
    /**
     * The value of the video reader's getDuration after the last poll, compared with times in
     * draw; it is -1 when there is no reader.
     */
    private long videoPosition;
    /**
     * The same value for the mask reader, so the two can be compared frame for frame.
     */
    private long maskPosition;
    /**
     * Frames polled during the current draw. draw resets them to null first, so only a pair
     * fetched in that draw is copied into the layers.
     */
    private Bitmap videoFrame;
    private Bitmap maskFrame;

    public MaskedVideoEffect(Clip clip, RenderParam param, String videoPath, String maskVideoPath, boolean mute) {
        super(clip, param, false, mute, false, 16, null);

        this.paint2 = new Paint();
        this.videoPosition = -1;
        this.maskPosition = -1;
        Intrinsics.checkNotNullParameter(clip, "clip");
        Intrinsics.checkNotNullParameter(param, "param");
        Intrinsics.checkNotNullParameter(videoPath, "videoPath");
        Intrinsics.checkNotNullParameter(maskVideoPath, "maskVideoPath");
        maskPlayer = new FrameCacheReader(maskVideoPath, true, mute);
        videoPlayer = new FrameCacheReader(videoPath, true, mute);
    }

    /**
     * Returns the previous mask frame to the pool, takes the next frame from the mask reader and
     * records the reader's new position. It stops through checkNotNull if the reader has no frame
     * to give.
     */
    private void updateMaskFrame() {
        if (maskFrame != null) {
            BitmapPool.Companion.recycle(maskFrame);
        }
        FrameCacheReader cacheReader = maskPlayer;
        Bitmap frame = cacheReader != null ? cacheReader.pollFrame() : null;
        Intrinsics.checkNotNull(frame);
        maskFrame = frame;
        maskPosition = cacheReader != null ? cacheReader.getDuration() : -1;
    }

    /**
     * The video counterpart of updateMaskFrame: it recycles the previous frame, polls the next one
     * and records the video reader's position.
     */
    private void updateVideoFrame() {
        if (videoFrame != null) {
            BitmapPool.Companion.recycle(videoFrame);
        }

        FrameCacheReader cacheReader = videoPlayer;
        Bitmap frame = cacheReader != null ? cacheReader.pollFrame() : null;
        Intrinsics.checkNotNull(frame);
        videoFrame = frame;
        videoPosition = cacheReader != null ? cacheReader.getDuration() : -1;
    }

    @Override
    public void release() {
        FrameCacheReader frameCacheReader = maskPlayer;
        if (frameCacheReader != null) {
            frameCacheReader.prepare();
        }
        frameCacheReader = videoPlayer;
        if (frameCacheReader != null) {
            frameCacheReader.prepare();
        }

        // The layers are dropped with their bitmaps, so a draw after a seek back makes new ones.
        if (videoLayer != null) {
            videoLayer.recycle();
            videoLayer = null;
        }

        if (maskLayer != null) {
            maskLayer.recycle();
            maskLayer = null;
        }

        if (outputBitmap != null) {
            outputBitmap.recycle();
            outputBitmap = null;
        }
    }

    @Override
    public void update(long timeMs) {
        FrameCacheReader frameCacheReader = maskPlayer;
        if (frameCacheReader != null) {
            frameCacheReader.release();
        }
        frameCacheReader = videoPlayer;
        if (frameCacheReader != null) {
            frameCacheReader.release();
        }
    }

    @Override
    public void draw(Canvas canvas, long timeMs) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // The output bitmap is created on the first draw and again after a release. The rect is
        // only set here, so later draws keep that canvas size.
        if (outputBitmap == null) {
            getRect().set(0, 0, canvas.getWidth(), canvas.getHeight());
            outputBitmap = Bitmap.createBitmap(getRect().width(), getRect().height(), Bitmap.Config.ARGB_8888);
            Intrinsics.checkNotNull(outputBitmap);
            new Canvas(outputBitmap);
        }

        // The loop length is the shorter of the two readers' durations, and a missing reader
        // counts as 0. With a length of 0 the time is used without wrapping. For example,
        // durations 4000 and 3800 with currentTime 9000 give videoTime 9000 % 3800 = 1400.
        long currentTime = timeMs - getRenderParam().getStartTime();
        FrameCacheReader videoCacheReader = videoPlayer;
        long videoDuration = videoCacheReader != null ? videoCacheReader.getDurationMs() : 0L;
        FrameCacheReader maskCacheReader = maskPlayer;
        videoDuration = Math.min(videoDuration, maskCacheReader != null ? maskCacheReader.getDurationMs() : 0L);
        long videoTime = videoDuration != 0L ? currentTime % videoDuration : currentTime;

        // Positions are read from the readers again at each draw, so the loops below start from
        // the readers' own state rather than from the last poll.
        videoPosition = videoCacheReader != null ? videoCacheReader.getDuration() : -1;
        maskPosition = maskCacheReader != null ? maskCacheReader.getDuration() : -1;
        videoFrame = null;
        maskFrame = null;

        Log.e("MaskEffectRender", "time1=" + videoPosition + " time2=" + maskPosition + " videoTime=" + videoTime + " videoDuration=" + videoDuration);

        // Poll video frames while the video is past the duration or behind a mask frame that is before the target time.
        while (videoPosition >= videoDuration
                || (videoPosition != -1L && videoPosition < maskPosition && maskPosition < videoTime)) {
            // Each poll advances the video reader and refreshes videoPosition, which the loop
            // condition reads again; a position still at or past the loop length keeps it polling.
            updateVideoFrame();
            Log.e("MaskEffectRender", "while1");
        }

        // Poll mask frames while the mask is past the duration or behind a video frame that is before the target time.
        while (maskPosition >= videoDuration
                || (maskPosition != -1L && maskPosition < videoPosition && videoPosition < videoTime)) {
            // The same catch-up runs for the mask, now measured against the video position that
            // was just reached.
            updateMaskFrame();
            Log.e("MaskEffectRender", "while2");
        }

        // Both frames are in step: move them on together towards the target time.
        if (videoPosition == maskPosition && videoPosition != -1L) {
            // The paired frames are at or before the target, and they advance together. The one
            // exception is a frame within 200 of the loop start while the target is within 200 of
            // the loop end, meaning the frames have already wrapped ahead. For example, with
            // duration 3800, videoTime 3700 and position 100, both tests fall under 200, so
            // nothing is polled.
            if (videoPosition <= videoTime) {
                if (videoPosition >= 200 || videoDuration - videoTime >= 200) {
                    updateVideoFrame();
                    updateMaskFrame();

                    // keep polling while both stay in step and are more than 20 ms before the target time
                    while (videoPosition == maskPosition && videoPosition != -1L && videoPosition < videoTime - 20
                            && !(videoPosition < 200 && videoDuration - videoTime < 200)) {
                        updateVideoFrame();
                        updateMaskFrame();
                        Log.e("MaskEffectRender", "while3, time1=" + videoPosition + " time2=" + maskPosition + " videoTime=" + videoTime + " videoDuration=" + videoDuration);
                    }
                } else {
                    // Neither frame is polled, so nothing new is copied in this draw and the
                    // layers keep the previous pair.
                    Log.e("MaskEffectRender", "wait in this condition");
                }
            } else if (videoDuration - videoPosition < 200 && videoTime < 200) {
                // the target time wrapped around to the start of the loop
                updateVideoFrame();
                updateMaskFrame();
            }
        }

        // A pair is copied only when both readers gave a frame during this draw; otherwise the
        // layers from an earlier draw are reused as they are.
        if (videoFrame != null && maskFrame != null) {
            if (videoLayer == null) {
                // Layer sizes come from the first frame pair and stay fixed until release recycles
                // the layers.
                videoLayer = Bitmap.createBitmap(videoFrame.getWidth(), videoFrame.getHeight(), Bitmap.Config.ARGB_8888);
                Intrinsics.checkNotNull(videoLayer);
                this.videoCanvas = new Canvas(videoLayer);
            }

            Intrinsics.checkNotNull(videoCanvas);
            videoCanvas.drawBitmap(videoFrame, null, new Rect(0, 0, videoFrame.getWidth(), videoFrame.getHeight()), paint2);

            if (maskLayer == null) {
                maskLayer = Bitmap.createBitmap(maskFrame.getWidth(), maskFrame.getHeight(), Bitmap.Config.ARGB_8888);
                Intrinsics.checkNotNull(maskLayer);
                this.maskCanvas = new Canvas(maskLayer);
            }

            Intrinsics.checkNotNull(maskCanvas);
            maskCanvas.drawBitmap(maskFrame, null, new Rect(0, 0, maskFrame.getWidth(), maskFrame.getHeight()), paint2);
            // The polled frames go back to the pool right after being copied, and from here on the
            // layers hold their pixels.
            BitmapPool.Companion.recycle(videoFrame);
            BitmapPool.Companion.recycle(maskFrame);
        }

        // Drawing needs both layers, so nothing appears before the first matched pair.
        if (maskLayer != null && videoLayer != null) {
            saveState(canvas, getPaint());
            layoutBitmap(getRect(), currentTime, videoLayer);
            Collection animations = getClip().getAnimations();
            if (animations == null || animations.isEmpty()) {
                //do nothing
            } else {
                int anims = getClip().getAnimations().size();

                for(int i = 0; i < anims; i++) {
                    Animation animation = getClip().getAnimations().get(i);
                    // Animations are updated against the video layer only; the mask layer is not
                    // passed to them.
                    updateAnimation(animation, currentTime, videoLayer);
                }

                applyAlpha(canvas, getPaint(), currentTime, videoLayer);
                applyTransform(canvas, getPaint(), currentTime, videoLayer);
            }

            Intrinsics.checkNotNull(videoLayer);
            Intrinsics.checkNotNull(maskLayer);
            // The combined bitmap goes back to the pool once it has been drawn. A null result
            // draws nothing for this time.
            Bitmap output = BitmapEffects.applyMaskAlpha(videoLayer, maskLayer);
            if (output != null) {
                getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                // The result fills getRect, the canvas size taken when the output bitmap was
                // created, rather than a target rect.
                canvas.drawBitmap(output, null, getRect(), getPaint());
                getPaint().setXfermode(null);
                BitmapPool.Companion.recycle(output);
            }

            restoreState(canvas, getPaint());
        }
    }

    @Override
    public void onTick(long timeStamp) {
        super.onTick(timeStamp);
        FrameCacheReader frameCacheReader = videoPlayer;
        if (frameCacheReader != null) {
            // Both readers seek to the same raw timestamp so that their positions can match again
            // in the next draw.
            frameCacheReader.seekTo(timeStamp);
        }

        frameCacheReader = maskPlayer;
        if (frameCacheReader != null) {
            frameCacheReader.seekTo(timeStamp);
        }

    }
}
