/*
 * Draws a clip's frames, taken from a FrameVideoHelper, onto a canvas as a ClipEffect. The
 * constructor creates the helper from the path and the clip's frame rate. update and onTick move
 * the helper to a time, and draw asks it for the frame at the clip-relative time. The last
 * non-null frame is kept in currentBitmap, so a draw that gets no new frame paints the previous
 * one again. release frees the helper and drops the kept frame, and draw and onTick stop through
 * checkNotNull if the helper is null.
 */
package com.quavovo.hsing.effect.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.quavovo.hsing.clipeffect.ClipEffect;
import com.quavovo.hsing.media.frame.FrameVideoHelper;
import com.quavovo.hsing.model.Animation;
import com.quavovo.hsing.model.Clip;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.videoedit.RenderParam;

import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

public final class FrameVideoEffect extends ClipEffect {
    /**
     * Set once in the constructor and never reassigned in this class; draw and onTick stop through
     * checkNotNull if it is null.
     */
    private FrameVideoHelper frameSource;
    /**
     * The last frame the helper returned, kept so that a draw with no new frame repaints it.
     * release clears it.
     */
    private Bitmap currentBitmap;

    public FrameVideoEffect(Clip clip, RenderParam param, String path, boolean mute) {
        super(clip, param, false, mute, false, 16, null);
        Intrinsics.checkNotNullParameter(clip, "clip");
        Intrinsics.checkNotNullParameter(param, "param");
        Intrinsics.checkNotNullParameter(path, "path");
        frameSource = new FrameVideoHelper(path, clip.getFrameFps(), true, mute);
    }

    @Override
    public void prepare() {
        super.prepare();
    }

    @Override
    public void release() {
        FrameVideoHelper frameVideoHelper = frameSource;
        if (frameVideoHelper != null) {
            frameVideoHelper.release();
        }
        // The kept frame is dropped as well, so the next draw shows nothing until the helper
        // returns a frame again.
        currentBitmap = null;
    }

    @Override
    public void update(long timeMs) {
        long duration;

        FrameVideoHelper frameVideoHelper = frameSource;
        // A value of -1 stands for a missing helper, and it also fails the duration > 100 test
        // below.
        duration = frameVideoHelper != null ? frameVideoHelper.getDuration() : -1;
        // Before the clip's start time, and only for a source longer than 100, the helper is
        // parked at 0 so that playback begins at the first frame. For example, startTime 2000,
        // timeMs 1500 and duration 5000 seek to 0. Otherwise timeMs is passed on as it is, not
        // made relative to the start.
        if (timeMs < this.getRenderParam().getStartTime() && duration > 100) {
            FrameVideoHelper frameVideoHelper1 = frameSource;
            if (frameVideoHelper1 != null) {
                frameVideoHelper1.seekTo(0L);
            }
        } else {
            FrameVideoHelper frameVideoHelper2 = frameSource;
            if (frameVideoHelper2 != null) {
                frameVideoHelper2.advanceTo(timeMs);
            }
        }
    }

    @Override
    public void draw(Canvas canvas, long timeMs) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // The layout rect follows the canvas size on every draw.
        getRect().set(0, 0, canvas.getWidth(), canvas.getHeight());

        // Frame time is relative to the clip's start: timeMs 3500 with startTime 2000 asks for the
        // frame at 1500.
        long currentTime = timeMs - getRenderParam().getStartTime();
        FrameVideoHelper frameVideoHelper = frameSource;
        Intrinsics.checkNotNull(frameVideoHelper);
        Bitmap frame = frameVideoHelper.getFrame(currentTime);

        if (frame != null) {
            currentBitmap = frame;
            LogUtil.logVerbose(FrameVideoEffect.class.getName(), "consumeFrame return bitmap");
        } else {
            LogUtil.logVerbose(FrameVideoEffect.class.getName(), "consumeFrame return null");
        }

        // Nothing is drawn until the helper has returned a first frame.
        if (currentBitmap == null) {
            return;
        }

        saveState(canvas, getPaint());
        layoutBitmap(getRect(), currentTime, currentBitmap);
        Collection animations = getClip().getAnimations();
        // Animations are skipped when the clip has none or the render parameters disable them; the
        // frame then gets layout only.
        if (animations == null || animations.isEmpty() || this.getRenderParam().isAnimationDisabled()) {
            //do nothing
        } else {
            int anims = getClip().getAnimations().size();
            for(int i= 0; i < anims; i++) {
                Animation animation = getClip().getAnimations().get(i);
                updateAnimation(animation, currentTime, currentBitmap);
            }
            // Alpha and the transform are applied after every animation has been updated for this
            // time.
            applyAlpha(canvas, getPaint(), currentTime, currentBitmap);
            applyTransform(canvas, getPaint(), currentTime, currentBitmap);
        }

        // SRC_OVER blends the frame over what is already on the canvas. The xfermode is cleared
        // right after so that it does not carry over to later uses of this paint.
        getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        canvas.drawBitmap(currentBitmap, null, getTargetRect(), getPaint());
        getPaint().setXfermode(null);
        restoreState(canvas, getPaint());
    }

    @Override
    public void onTick(long timeStamp) {
        super.onTick(timeStamp);
        FrameVideoHelper frameVideoHelper = frameSource;
        Intrinsics.checkNotNull(frameVideoHelper);
        // The helper is sought to the raw timestamp, not to a time relative to the clip's start.
        frameVideoHelper.seekTo(timeStamp);
    }
}
