/*
 * Lays out a clip's bitmap on a render surface and animates it over time. layoutBitmap turns the
 * clip's fractional size and position (or the 16:9 variant) into pixel rects, a cover-style fill
 * rect and, for rounded corners, a shader. updateAnimation turns a time into an eased progress and
 * interpolates alpha, translation, scale and rotation into fields. applyTransform and applyAlpha
 * read those fields and the laid-out rect, so layout must run before them. saveState and
 * restoreState form a pair around drawing: saveState records the canvas save count and paint
 * alpha, and restoreState puts them back.
 */
package com.quavovo.hsing.clipeffect;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.quavovo.hsing.model.Animation;
import com.quavovo.hsing.model.Clip;
import com.quavovo.hsing.model.FromTo;
import com.quavovo.hsing.model.ImageRect;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.videoedit.RenderParam;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClipEffect {
    @NotNull
    private final Rect targetRect = new Rect();
    @NotNull
    private final Rect lastRect = new Rect();

    @NotNull
    private final RenderParam renderParam;

    /**
     * When true, applyAlpha paints fully opaque and ignores the animated alpha.
     */
    private final boolean fullAlpha;
    private final boolean loop;
    /**
     * Makes layoutBitmap read the clip's rect169 values instead of the main ones, when rect169
     * exists.
     */
    private final boolean use169;

    /**
     * Built by layoutBitmap only when the corner radius is positive; otherwise it keeps its
     * previous value.
     */
    @Nullable
    private BitmapShader shader;
    @Nullable
    private Bitmap bitmap;

    /**
     * Eased fraction of the current animation, computed from the time clamped to the animation
     * window.
     */
    private float progress;
    /**
     * Fractions of the rect's size, not pixels: applyTransform multiplies them by rect width and
     * height, so 0.5 on a 200px-wide rect moves 100px.
     */
    private float translateX;
    private float translateY;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    /**
     * Pivots are fractions of the rect, so 0 means its left or top edge and 0.5 its centre.
     */
    private float scalePivotX;
    private float scalePivotY;
    private float rotatePivotX;
    private float rotatePivotY;
    /**
     * Degrees, as Canvas.rotate expects; the sign is mirrored for right-to-left languages.
     */
    private float rotation;
    /**
     * Pixel offsets from layoutBitmap's positioning step.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Written by saveState and read back by restoreState, so only one saved level is held per
     * instance.
     */
    private int saveCount;
    private int savedAlpha;

    /**
     * Pixel radius, the clip's corner fraction times surface width; it keeps its last value when
     * the clip has no corner.
     */
    private float corner;

    @NotNull
    private final Clip clip;

    /**
     * 0 to 1 from the animation; applyAlpha maps it to a 0 to 255 paint alpha.
     */
    private float alpha = 1.0f;

    /**
     * Pixel bounds of the clip bitmap on the surface, set by layoutBitmap.
     */
    private Rect rect = new Rect();

    /**
     * Cover-style background bounds, set only when the fill type is present and not "none".
     */
    @NotNull
    private Rect fillRect = new Rect();

    @NotNull
    private Paint paint = new Paint();

    /**
     * One instance of each easing curve, reused for every frame.
     */
    private final LinearInterpolator linearInterpolator = new LinearInterpolator();
    private final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    private final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    private final AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    private final BounceInterpolator bounceInterpolator = new BounceInterpolator();

    public final Clip getClip() {
        return this.clip;
    }

    public final float getCorner() {
        return this.corner;
    }

    public final Rect getFillRect() {
        return this.fillRect;
    }

    public final boolean isFullAlpha() {
        return this.fullAlpha;
    }

    @NotNull
    protected final Paint getPaint() {
        return this.paint;
    }

    public final Rect getRect() {
        return this.rect;
    }

    @Nullable
    protected final BitmapShader getShader() {
        return this.shader;
    }

    protected final Rect getTargetRect() {
        return this.targetRect;
    }

    public final boolean isUse169() {
        return this.use169;
    }

    public final boolean isLoop() {
        return this.loop;
    }

    public ClipEffect(@NotNull Clip clip, @NotNull RenderParam renderParam, boolean fullAlpha, boolean loop, boolean use169) {
        Intrinsics.checkNotNullParameter(clip, "clip");
        Intrinsics.checkNotNullParameter(renderParam, "param");
        this.clip = clip;
        this.renderParam = renderParam;
        this.fullAlpha = fullAlpha;
        this.loop = loop;
        this.use169 = use169;

        paint = getPaint();
        // Bitmap filtering smooths scaled images, while anti-aliasing and dithering stay off.
        paint.setAntiAlias(false);
        paint.setDither(false);
        paint.setFilterBitmap(true);
        new Matrix();
    }

    /**
     * Kotlin subclasses pass only fullAlpha and loop; use169 then takes its default, false.
     */
    public ClipEffect(@NotNull Clip clip, @NotNull RenderParam renderParam, boolean fullAlpha, boolean loop) {
        this(clip, renderParam, fullAlpha, loop, false);
    }

    // Bit 8 of defaultMask selects the default for loop (true), bit 16 the default for use169 (false).
    public ClipEffect(Clip clip, RenderParam renderParam, boolean fullAlpha, boolean loop, boolean use169, int defaultMask, DefaultConstructorMarker marker) {
        this(clip, renderParam, fullAlpha, (defaultMask & 8) != 0 ? true : loop, (defaultMask & 16) != 0 ? false : use169);
    }

    /**
     * Hook with no behaviour here; subclasses may override it.
     */
    public void prepare() {
    }

    // Only subclasses provide an implementation.
    public void update(long time) {
        throw new NullPointerException();
    }

    /**
     * Alpha is truncated, not rounded: 0.5 gives 127. Canvas, time and bitmap are only
     * null-checked.
     */
    protected final void applyAlpha(@NotNull Canvas canvas, @NotNull Paint paint, long time, @NotNull Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(paint, "paint");
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        if (!this.fullAlpha) {
            paint.setAlpha((int) (this.alpha * 255.0f));
            return;
        }
        paint.setAlpha(255);
    }

    /**
     * Canvas operations compose so drawn content is translated first, then scaled, then rotated.
     * Pivots come from rect, so for a rect from (100,200) to (300,400) with rotate pivot 0.5,0.5
     * the rotation centre is (200,300).
     */
    protected final void applyTransform(@NotNull Canvas canvas, @NotNull Paint paint, long time, @NotNull Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(paint, "paint");
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        canvas.rotate(this.rotation, this.rect.left + (this.rect.width() * this.rotatePivotX), this.rect.top + (this.rect.height() * this.rotatePivotY));
        canvas.scale(this.scaleX, this.scaleY, this.rect.left + (this.rect.width() * this.scalePivotX), this.rect.top + (this.rect.height() * this.scalePivotY));
        canvas.translate(this.translateX * this.rect.width(), this.translateY * this.rect.height());
    }

    /**
     * Before the start, progress becomes 0 and the method returns without touching any property.
     * After start plus duration, progress is 1 without easing. In between, for example start 1000,
     * duration 500 and time 1250, the raw fraction 0.5 goes through the named easing curve. Each
     * property present in the animation is then interpolated linearly from its from value to its
     * to value by progress; absent properties keep their previous values.
     */
    protected final void updateAnimation(@NotNull Animation anim, long time, @NotNull Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(anim, "animation");
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        if (time < anim.getStart()) {
            this.progress = 0.0f;
            return;
        } else if (time > anim.getStart() + anim.getDuration()) {
            this.progress = 1.0f;
        } else {
            float progressTemp = ((float) (time - anim.getStart())) / ((float) anim.getDuration());
            this.progress = progressTemp;
            this.progress = applyInterpolator(progressTemp, anim.getInterpolator());
        }
        if (anim.getAlpha() != null) {
            FromTo alpha = anim.getAlpha();
            Intrinsics.checkNotNull(alpha);
            float alphaFrom = alpha.getFrom();
            FromTo alpha2 = anim.getAlpha();
            Intrinsics.checkNotNull(alpha2);
            this.alpha = alphaFrom + (this.progress * (alpha2.getTo() - alphaFrom));
        }
        if (anim.getTranslateX() != null) {
            FromTo translateX = anim.getTranslateX();
            Intrinsics.checkNotNull(translateX);
            float from = translateX.getFrom();
            FromTo translateX2 = anim.getTranslateX();
            Intrinsics.checkNotNull(translateX2);
            float to = translateX2.getTo();
            // Mirror horizontal movement for right-to-left layouts
            if (UrlConfig.isRtlLanguage()) {
                from = -from;
                to = -to;
            }
            this.translateX = from + (this.progress * (to - from));
        }
        if (anim.getTranslateY() != null) {
            FromTo translateY = anim.getTranslateY();
            Intrinsics.checkNotNull(translateY);
            float from = translateY.getFrom();
            FromTo translateY2 = anim.getTranslateY();
            Intrinsics.checkNotNull(translateY2);
            this.translateY = from + (this.progress * (translateY2.getTo() - from));
        }
        if (anim.getScaleX() != null) {
            FromTo scaleX = anim.getScaleX();
            Intrinsics.checkNotNull(scaleX);
            float from = scaleX.getFrom();
            FromTo scaleX2 = anim.getScaleX();
            Intrinsics.checkNotNull(scaleX2);
            this.scaleX = from + (this.progress * (scaleX2.getTo() - from));
            FromTo scaleX3 = anim.getScaleX();
            Intrinsics.checkNotNull(scaleX3);
            Float pivotX = scaleX3.getPivotX();
            // A missing pivot falls back to 0, the rect's left or top edge.
            this.scalePivotX = pivotX != null ? pivotX.floatValue() : 0.0f;
        }
        if (anim.getScaleY() != null) {
            FromTo scaleY = anim.getScaleY();
            Intrinsics.checkNotNull(scaleY);
            float from = scaleY.getFrom();
            FromTo scaleY2 = anim.getScaleY();
            Intrinsics.checkNotNull(scaleY2);
            this.scaleY = from + (this.progress * (scaleY2.getTo() - from));
            FromTo scaleY3 = anim.getScaleY();
            Intrinsics.checkNotNull(scaleY3);
            Float pivotY = scaleY3.getPivotY();
            this.scalePivotY = pivotY != null ? pivotY.floatValue() : 0.0f;
        }
        if (anim.getRotationZ() != null) {
            FromTo rotationZ = anim.getRotationZ();
            Intrinsics.checkNotNull(rotationZ);
            float from = rotationZ.getFrom();
            FromTo rotationZ2 = anim.getRotationZ();
            Intrinsics.checkNotNull(rotationZ2);
            float to = rotationZ2.getTo();
            // Rotation direction is mirrored for right-to-left layouts, like horizontal movement.
            if (UrlConfig.isRtlLanguage()) {
                from = -from;
                to = -to;
            }
            this.rotation = from + (this.progress * (to - from));
            FromTo rotationZ3 = anim.getRotationZ();
            Intrinsics.checkNotNull(rotationZ3);
            Float pivotX = rotationZ3.getPivotX();
            this.rotatePivotX = pivotX != null ? pivotX.floatValue() : 0.0f;
            FromTo rotationZ4 = anim.getRotationZ();
            Intrinsics.checkNotNull(rotationZ4);
            Float pivotY = rotationZ4.getPivotY();
            this.rotatePivotY = pivotY != null ? pivotY.floatValue() : 0.0f;
        }
    }

    /**
     * Returns false and changes nothing when the surface size and the bitmap are unchanged; the
     * surface position is not compared. Otherwise it recomputes rect, fill rect, corner and shader
     * and returns true. Horizontal values are fractions of surface width, and vertical values are
     * fractions of a 9:16 frame whose height is width times 16/9.
     */
    protected final boolean layoutBitmap(@NotNull Rect sfRect, long time, @NotNull Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(sfRect, "sfRect");
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        if (sfRect.width() == this.lastRect.width() && sfRect.height() == this.lastRect.height() && Intrinsics.areEqual(bitmap, this.bitmap)) {
            return false;
        }
        this.lastRect.set(sfRect);
        this.bitmap = bitmap;
        Float rectWidth = this.clip.getWidth();
        Float rectHeight = this.clip.getHeight();
        Float rectLeft = this.clip.getLeft();
        Float rectRight = this.clip.getRight();
        Float rectTop = this.clip.getTop();
        Float rectBottom = this.clip.getBottom();
        Float rectHwRate = this.clip.getHwRate();
        String rectFillType = this.clip.getFillType();
        // All eight values come from rect169, including any nulls, which replace the main values.
        if (this.use169 && this.clip.getRect169() != null) {
            ImageRect rect169 = this.clip.getRect169();
            Intrinsics.checkNotNull(rect169);
            rectLeft = rect169.getLeft();
            ImageRect rect1692 = this.clip.getRect169();
            Intrinsics.checkNotNull(rect1692);
            rectRight = rect1692.getRight();
            ImageRect rect1693 = this.clip.getRect169();
            Intrinsics.checkNotNull(rect1693);
            rectTop = rect1693.getTop();
            ImageRect rect1694 = this.clip.getRect169();
            Intrinsics.checkNotNull(rect1694);
            rectBottom = rect1694.getBottom();
            ImageRect rect1695 = this.clip.getRect169();
            Intrinsics.checkNotNull(rect1695);
            rectWidth = rect1695.getWidth();
            ImageRect rect1696 = this.clip.getRect169();
            Intrinsics.checkNotNull(rect1696);
            rectHeight = rect1696.getHeight();
            ImageRect rect1697 = this.clip.getRect169();
            Intrinsics.checkNotNull(rect1697);
            rectHwRate = rect1697.getHwRate();
            ImageRect rect1698 = this.clip.getRect169();
            Intrinsics.checkNotNull(rect1698);
            rectFillType = rect1698.getFillType();
        }
        // For a bitmap taller than the surface, swap the horizontal and vertical layout values
        if (((float) bitmap.getHeight() / bitmap.getWidth()) > ((float) sfRect.height() / sfRect.width()) && this.clip.getFitWHRevert()) {
            Float w = rectWidth;
            rectWidth = rectHeight;
            rectHeight = w;
            Float oldTop = rectTop;
            rectTop = rectLeft;
            rectLeft = oldTop;
            Float oldBottom = rectBottom;
            rectBottom = rectRight;
            rectRight = oldBottom;
        }
        int width;
        int height;
        // With neither size positive, the rect is the full 9:16 frame: a 1080-wide surface gives
        // 1080 by 1920.
        if (!((rectWidth != null ? rectWidth.floatValue() : 0.0f) > 0.0f) && !((rectHeight != null ? rectHeight.floatValue() : 0.0f) > 0.0f)) {
            width = sfRect.width() * 1;
            height = (sfRect.width() * 1 * 16) / 9;
        } else if ((rectWidth != null ? rectWidth.floatValue() : 0.0f) <= 0.0f
                && (rectHeight != null ? rectHeight.floatValue() : 0.0f) > 0.0f) {
            Intrinsics.checkNotNull(rectHeight);
            height = (int) (((sfRect.width() * rectHeight.floatValue()) * 16) / 9.0f);
            if ((rectHwRate != null ? rectHwRate.floatValue() : 0.0f) > 0.0f) {
                Intrinsics.checkNotNull(rectHwRate);
                width = (int) (height / rectHwRate.floatValue());
            } else {
                width = (height * bitmap.getWidth()) / bitmap.getHeight();
            }
        } else if ((rectWidth != null ? rectWidth.floatValue() : 0.0f) > 0.0f
                && (rectHeight != null ? rectHeight.floatValue() : 0.0f) <= 0.0f) {
            Intrinsics.checkNotNull(rectWidth);
            width = (int) (rectWidth.floatValue() * sfRect.width());
            if ((rectHwRate != null ? rectHwRate.floatValue() : 0.0f) > 0.0f) {
                Intrinsics.checkNotNull(rectHwRate);
                height = (int) (width * rectHwRate.floatValue());
            } else {
                height = (width * bitmap.getHeight()) / bitmap.getWidth();
            }
        } else {
            Intrinsics.checkNotNull(rectWidth);
            width = (int) (rectWidth.floatValue() * sfRect.width());
            Intrinsics.checkNotNull(rectHeight);
            height = (int) (((rectHeight.floatValue() * sfRect.width()) * 16) / 9.0f);
        }
        // The rect starts centred: 432 by 324 on 1080 by 1920 gives left 324 and top 798; the edge
        // values below can override either axis.
        this.rect.set((sfRect.width() - width) / 2, (sfRect.height() - height) / 2, (sfRect.width() + width) / 2, (sfRect.height() + height) / 2);
        // Left takes precedence over right; with neither, the rect stays centred horizontally.
        if (rectLeft != null) {
            Intrinsics.checkNotNull(rectLeft);
            this.offsetX = sfRect.width() * rectLeft.floatValue();
            this.rect.offsetTo((int) this.offsetX, this.rect.top);
        } else if (rectRight != null) {
            float width2 = sfRect.width();
            Intrinsics.checkNotNull(rectRight);
            // Right is a gap from the surface's right edge, so the rect's left is W − W × right −
            // rect width.
            this.offsetX = (width2 - (sfRect.width() * rectRight.floatValue())) - this.rect.width();
            this.rect.offsetTo((int) this.offsetX, this.rect.top);
        }
        // Vertical positions are given for a 9:16 frame; shift them into the actual surface
        int shiftHeight = (((sfRect.width() * 16) / 9) - sfRect.height()) / 2;
        if (rectTop != null) {
            this.offsetY = ((sfRect.width() * rectTop.floatValue()) * 16) / 9.0f;
            this.offsetY -= shiftHeight;
            this.rect.offsetTo(this.rect.left, (int) this.offsetY);
        } else if (rectBottom != null) {
            float oldFloat = ((sfRect.width() * rectBottom.floatValue()) * 16) / 9.0f;
            this.offsetY = oldFloat;
            // Bottom is a gap from the bottom of the 9:16 frame, converted to surface coordinates
            // before subtracting the rect height.
            this.offsetY = sfRect.height() - (oldFloat - shiftHeight);
            this.offsetY -= this.rect.height();
            this.rect.offsetTo(this.rect.left, (int) this.offsetY);
        }
        // The scale is at least 1 and large enough to cover both surface dimensions, then 10%
        // larger. A 540 by 1280 bitmap on 1080 by 1920 gives max(2.0, 1.5) × 1.1 = 2.2, a centred
        // 1188 by 2816 rect.
        if (rectFillType != null && !Intrinsics.areEqual(rectFillType, "none")) {
            float fillScale = 1.0f;
            if (((float) sfRect.width() / bitmap.getWidth()) > 1.0f) {
                fillScale = (float) sfRect.width() / bitmap.getWidth();
            }
            if (((float) sfRect.height() / bitmap.getHeight()) > fillScale) {
                fillScale = (float) sfRect.height() / bitmap.getHeight();
            }
            float fillScale2 = fillScale * 1.1f;
            this.fillRect.set((int) ((sfRect.width() - (bitmap.getWidth() * fillScale2)) / 2.0f), (int) ((sfRect.height() - (bitmap.getHeight() * fillScale2)) / 2.0f), (int) ((sfRect.width() + (bitmap.getWidth() * fillScale2)) / 2.0f), (int) ((sfRect.height() + (bitmap.getHeight() * fillScale2)) / 2.0f));
        }
        if (this.clip.getCorner() != null) {
            Float corner = this.clip.getCorner();
            this.corner = sfRect.width() * (corner != null ? corner.floatValue() : 0.0f);
        }
        // The shader scales the bitmap's shorter side to the matching rect side and shifts it so
        // the centred square crop sits at the rect's top-left. For an 800 by 600 bitmap and a
        // 300px-high rect, the scale is 0.5 and the shift is 50px left.
        if (this.corner > 0.0f) {
            BitmapShader mShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Matrix matrix = new Matrix();
            int length = bitmap.getWidth();
            float scale = (float) this.rect.width() / bitmap.getWidth();
            if (bitmap.getHeight() < bitmap.getWidth()) {
                length = bitmap.getHeight();
                scale = (float) this.rect.height() / bitmap.getHeight();
            }
            matrix.postScale(scale, scale);
            matrix.postTranslate(this.rect.left - (((bitmap.getWidth() - length) * scale) / 2.0f), this.rect.top - (((bitmap.getHeight() - length) * scale) / 2.0f));
            mShader.setLocalMatrix(matrix);
            this.shader = mShader;
        }
        return true;
    }

    /**
     * Per-tick hook with no behaviour here.
     */
    public void onTick(long time) {
    }

    // Only subclasses provide an implementation.
    public void draw(@NotNull Canvas canvas, long time) {
        throw new NullPointerException();
    }

    // Only subclasses provide an implementation.
    public void release() {
        throw new NullPointerException();
    }

    /**
     * Names must match exactly; null or an unknown name returns progress unchanged, which equals
     * linear easing.
     */
    protected final float applyInterpolator(float progress, @Nullable String interpolator) {
        if (interpolator != null) {
            switch (interpolator) {
                case "Linear":
                    return this.linearInterpolator.getInterpolation(progress);
                case "Acc":
                    return this.accelerateInterpolator.getInterpolation(progress);
                case "Dac":
                    return this.decelerateInterpolator.getInterpolation(progress);
                case "AccDac":
                    return this.accelerateDecelerateInterpolator.getInterpolation(progress);
                case "Bounce":
                    return this.bounceInterpolator.getInterpolation(progress);
                default:
                    break;
            }
        }
        return progress;
    }

    @NotNull
    public final RenderParam getRenderParam() {
        return this.renderParam;
    }

    protected final void restoreState(Canvas canvas, Paint paint) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(paint, "paint");
        paint.setAlpha(this.savedAlpha);
        canvas.restoreToCount(this.saveCount);
    }

    /**
     * Pair each call with restoreState, which restores to this count and so also undoes any saves
     * made after it.
     */
    protected final void saveState(Canvas canvas, Paint paint) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(paint, "paint");
        this.saveCount = canvas.save();
        this.savedAlpha = paint.getAlpha();
    }
}
