// Replacement for SVGAPlayer's (com.opensource.svgaplayer) drawable: draws the current frame of an
// SVGAVideoEntity, scaled from its view box to the bounds, with the dynamic images and texts on top.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;

import java.util.List;

public class SVGADrawable extends Drawable {
    private final SVGAVideoEntity videoItem;
    private final SVGADynamicEntity dynamicItem;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int currentFrame;
    private boolean cleared;

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this(videoItem, new SVGADynamicEntity());
    }

    public SVGADrawable(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        this.videoItem = videoItem;
        this.dynamicItem = dynamicItem;
    }

    public SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    public void setCurrentFrame(int frame) {
        if (frame != currentFrame) {
            currentFrame = frame;
            invalidateSelf();
        }
    }

    /** A cleared drawable draws nothing until a frame is set again. */
    public void setCleared(boolean cleared) {
        this.cleared = cleared;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (cleared || videoItem.getFrames() == 0 || videoItem.width <= 0 || videoItem.height <= 0) {
            return;
        }
        Rect bounds = getBounds();
        // Each axis is stretched to the bounds on its own, so a 100 x 50 view box in 200 x 200
        // bounds gives sx 2 and sy 4 and the picture is distorted; SVGAPlayer's drawable instead
        // fits the frame by the scale type the SVGAImageView hands it.
        float sx = bounds.width() / (float) videoItem.width;
        float sy = bounds.height() / (float) videoItem.height;
        List<SVGAVideoEntity.Sprite> sprites = videoItem.frames.get(Math.min(currentFrame, videoItem.getFrames() - 1));
        for (SVGAVideoEntity.Sprite sprite : sprites) {
            RectF dst = new RectF(bounds.left + sprite.rect.left * sx, bounds.top + sprite.rect.top * sy,
                    bounds.left + sprite.rect.right * sx, bounds.top + sprite.rect.bottom * sy);
            Bitmap bitmap = dynamicItem.dynamicImages.get(sprite.imageKey);
            if (bitmap == null) {
                bitmap = videoItem.imageMap.get(sprite.imageKey);
            }
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, dst, paint);
            }
            StaticLayout text = dynamicItem.dynamicTexts.get(sprite.imageKey);
            if (text != null) {
                canvas.save();
                canvas.translate(dst.centerX() - text.getWidth() / 2f, dst.centerY() - text.getHeight() / 2f);
                text.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return videoItem.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return videoItem.height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
