/*
 * Draws a still image loaded from a Uri as a clip, using the same layout, animation and
 * compositing steps as the video effects. The image comes from an ImageLoadTask. prepare cancels
 * and drops that task, and the next update creates a new one, so update must run between prepare
 * and draw, or draw fails its non-null check. draw takes the task's bitmap and keeps the last
 * non-null result in bitmap2.
 */
package com.quavovo.hsing.effect.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;

import com.quavovo.hsing.clipeffect.ClipEffect;
import com.quavovo.hsing.media.frame.ImageLoadTask;
import com.quavovo.hsing.model.Animation;
import com.quavovo.hsing.model.Clip;
import com.quavovo.hsing.videoedit.RenderParam;

import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

public final class ImageEffect extends ClipEffect {
    private final Uri imageUri;
    /**
     * The last bitmap the loader produced; it is redrawn whenever the loader gives null, and
     * release clears it.
     */
    private Bitmap bitmap2;
    private ImageLoadTask imageLoader;

    public ImageEffect(Clip clip, RenderParam param, Uri imageUri, boolean mute) {
        super(clip, param, false, mute, false, 16, null);
        Intrinsics.checkNotNullParameter(clip, "clip");
        Intrinsics.checkNotNullParameter(param, "param");
        Intrinsics.checkNotNullParameter(imageUri, "imageUri");
        this.imageUri = imageUri;

        if (imageLoader == null) {
            // The first loader takes the mute flag, while loaders created later in update pass
            // false.
            this.imageLoader = new ImageLoadTask(imageUri, null, mute);
        }
    }

    @Override
    public void prepare() {
        super.prepare();

        ImageLoadTask imageLoadTask = imageLoader;
        if (imageLoadTask != null) {
            imageLoadTask.cancel();
        }

        // Nulling the cancelled task makes update start a fresh load before the next draw.
        imageLoader = null;
    }

    @Override
    public void release() {
        // Only the kept bitmap is dropped; the loader is left as it is.
        bitmap2 = null;
    }

    @Override
    public void update(long timeMs) {
        if (imageLoader == null) {
            // This recreates the loader after prepare has cleared it; when a loader already
            // exists, update does nothing.
            imageLoader = new ImageLoadTask(imageUri, null, false);
        }
    }

    @Override
    public void draw(Canvas canvas, long timeMs) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        getRect().set(0, 0, canvas.getWidth(), canvas.getHeight());

        long currentTime = timeMs - getRenderParam().getStartTime();
        ImageLoadTask imageLoadTask = imageLoader;
        Intrinsics.checkNotNull(imageLoadTask);
        // A null result leaves the earlier bitmap in place, so a failed or unfinished load redraws
        // the last image.
        Bitmap bitmap = imageLoadTask.awaitBitmap();
        if (bitmap != null) {
            bitmap2 = bitmap;
        }

        // Nothing is drawn before the first bitmap has arrived.
        if (bitmap2 == null) {
            return;
        }

        saveState(canvas, getPaint());
        layoutBitmap(getRect(), currentTime, bitmap2);
        Collection animations = getClip().getAnimations();
        // Animations are skipped when the clip has none or the render parameters disable them.
        if (animations == null || animations.isEmpty() || this.getRenderParam().isAnimationDisabled()) {
            //do nothing
        } else {
            int anims = getClip().getAnimations().size();
            for(int i = 0; i < anims; i++) {
                Animation animation = getClip().getAnimations().get(i);
                updateAnimation(animation, currentTime, bitmap2);
            }
            applyAlpha(canvas, getPaint(), currentTime, bitmap2);
            applyTransform(canvas, getPaint(), currentTime, bitmap2);
        }

        // The image is blended with SRC_OVER, and the mode is cleared right after so that it does
        // not stay on the shared paint.
        getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        canvas.drawBitmap(bitmap2, null, getTargetRect(), getPaint());
        getPaint().setXfermode(null);
        restoreState(canvas, getPaint());
    }
}
