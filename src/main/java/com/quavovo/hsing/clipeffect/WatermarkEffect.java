/*
 * Draws a bottom-centred watermark made of an icon and the user's UID text, with a short
 * horizontal line on each side. The icon bitmap is loaded asynchronously through Glide when the
 * effect is constructed, and draw paints nothing until it arrives. All sizes are multiples of
 * canvas width divided by 360. update and release do nothing.
 */
package com.quavovo.hsing.clipeffect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Clip;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.videoedit.RenderParam;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WatermarkEffect extends ClipEffect {
    /**
     * Null until Glide delivers the icon; onLoadCleared leaves it unchanged.
     */
    private Bitmap watermark;
    private final Rect watermarkRect = new Rect();
    private final Rect textBounds = new Rect();

    public WatermarkEffect(@NotNull Clip clip, @NotNull RenderParam param, boolean loop) {
        // Mask 16 selects the default false for use169; loop comes from the caller, and fullAlpha
        // is false.
        super(clip, param, false, loop, false, 16, null);
        Intrinsics.checkNotNullParameter(clip, "clip");
        Intrinsics.checkNotNullParameter(param, "param");
        Glide.with(HSingApplication.getContext()).asBitmap().load(R.drawable.watermark1).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onResourceReady(@NotNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                Intrinsics.checkNotNullParameter(resource, "resource");
                WatermarkEffect.this.watermark = resource;
            }
        });
    }

    @Override
    public void update(long time) {
    }

    @Override
    public void release() {
    }

    /**
     * Saves the shared paint's colour and text size first and restores them at the end, so later
     * drawing with that paint is unaffected.
     */
    private final void drawWatermark(Canvas canvas) {
        int color = getPaint().getColor();
        float textSize = getPaint().getTextSize();
        if (watermark != null) {
            // On a 1080-wide canvas, the icon is 72px high, the gap 24px, the text 33px and the
            // bottom margin 63px.
            int iconHeight = (canvas.getWidth() * 24) / 360;
            Bitmap bitmap = watermark;
            Intrinsics.checkNotNull(bitmap);
            // The icon's width keeps its aspect ratio at the chosen height.
            float iconWidth = (float) (bitmap.getWidth() * iconHeight) / bitmap.getHeight();
            int bottom = canvas.getHeight() - ((canvas.getWidth() * 21) / 360);
            HSingApplication application = HSingApplication.getContext();
            Intrinsics.checkNotNullExpressionValue(application, "HSingApplication.getContext()");
            String text = "UID:" + application.getUid();
            getPaint().setColor(Color.parseColor("#FFFFFFFF"));
            getPaint().setTextSize((canvas.getWidth() * 11) / 360);
            getPaint().getTextBounds(text, 0, text.length(), textBounds);
            int gap = (canvas.getWidth() * 8) / 360;
            float iconAndGap = iconWidth + gap;
            // Icon, gap and text are centred horizontally as one block
            float startX = (canvas.getWidth() - (textBounds.width() + iconAndGap)) / 2;
            float endX = (canvas.getWidth() + (iconAndGap + textBounds.width())) / 2;
            // Left-to-right places the icon then the text; right-to-left places the text on the
            // left and the icon at the block's right end.
            if (!UrlConfig.isRtlLanguage()) {
                watermarkRect.set((int) startX, bottom - iconHeight, (int) (iconWidth + startX), bottom);
                Bitmap bitmap2 = watermark;
                Intrinsics.checkNotNull(bitmap2);
                canvas.drawBitmap(bitmap2, (Rect) null, watermarkRect, getPaint());
                Rect rect = watermarkRect;
                // The text baseline sits above the icon's bottom by half the height difference,
                // roughly centring the text against the icon.
                canvas.drawText(text, rect.right + gap, rect.bottom - ((rect.height() - textBounds.height()) / 2), getPaint());
            } else {
                watermarkRect.set((int) (endX - iconWidth), bottom - iconHeight, (int) endX, bottom);
                Bitmap bitmap3 = watermark;
                Intrinsics.checkNotNull(bitmap3);
                canvas.drawBitmap(bitmap3, (Rect) null, watermarkRect, getPaint());
                Rect rect2 = watermarkRect;
                canvas.drawText(text, startX, rect2.bottom - ((rect2.height() - textBounds.height()) / 2), getPaint());
            }
            // Each line is one gap long: the left one starts 16/360 of the width before the block,
            // the right one mirrors it, and both sit 33/360 of the width above the bottom.
            float lineLeft = startX - canvas.getWidth() * 16 / 360.0f;
            float lineRight = canvas.getWidth() - lineLeft;
            float lineY = canvas.getHeight() - canvas.getWidth() * 33 / 360.0f;
            canvas.drawLine(lineLeft, lineY, lineLeft + gap, lineY, getPaint());
            canvas.drawLine(lineRight - gap, lineY, lineRight, lineY, getPaint());
        }
        getPaint().setColor(color);
        getPaint().setTextSize(textSize);
    }

    @Override
    public void draw(@NotNull Canvas canvas, long time) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        drawWatermark(canvas);
    }
}
