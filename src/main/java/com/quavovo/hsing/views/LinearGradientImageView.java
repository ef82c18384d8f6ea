/*
 * An image view that draws a horizontal rounded gradient behind its image. setGradient stores the
 * colours and stops, and in right-to-left layouts it mirrors them. Every onDraw then rebuilds the
 * shader across the measured width, paints an 8 dp rounded rectangle, and lets the image draw on
 * top.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class LinearGradientImageView extends AppCompatImageView {
    private final Paint paint;

    private int[] colors;

    private float[] positions;

    private LinearGradient gradient;

    private RectF bounds;

    public LinearGradientImageView(Context context, AttributeSet attr) {
        super(context, attr);
        Intrinsics.checkNotNull(context);
        paint = new Paint();
    }

    /**
     * The stored arrays are the caller's own, so the right-to-left reversal below changes the
     * caller's arrays in place.
     */
    public final void setGradient(int[] colors, float[] positions) {
        Intrinsics.checkNotNullParameter(colors, "colors");
        Intrinsics.checkNotNullParameter(positions, "positions");
        this.colors = colors;
        this.positions = positions;
        if (UrlConfig.isRtlLanguage()) {
            // 从右到左布局时反转渐变方向
            int[] reversedColors = this.colors;
            Intrinsics.checkNotNull(reversedColors);
            ArraysKt.reverse(reversedColors);
            float[] reversedPositions = this.positions;
            Intrinsics.checkNotNull(reversedPositions);
            ArraysKt.reverse(reversedPositions);
            // Reversing the order alone would leave the stops descending, so each stop is mirrored
            // as 1 - p. For example, colours [A, B] with stops [0, 0.3] become [B, A] with stops
            // [0.7, 1].
            int i = 0;
            float[] positionArray = this.positions;
            Intrinsics.checkNotNull(positionArray);
            for (int length = positionArray.length; i < length; ++i) {
                float[] target = this.positions;
                Intrinsics.checkNotNull(target);
                float[] source = this.positions;
                Intrinsics.checkNotNull(source);
                target[i] = 1 - source[i];
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before setGradient has been called, the view draws only its image.
        if (this.colors != null && this.positions != null) {
            float end = (float) this.getMeasuredWidth();
            int[] gradientColors = this.colors;
            Intrinsics.checkNotNull(gradientColors);
            float[] gradientPositions = this.positions;
            Intrinsics.checkNotNull(gradientPositions);
            // The shader is rebuilt on every draw, so it follows the current measured width after
            // a resize.
            this.gradient = new LinearGradient(0.0F, 0.0F, end, 0.0F, gradientColors, gradientPositions,
                    Shader.TileMode.CLAMP);
            float right = (float) this.getMeasuredWidth();
            float bottom = (float) this.getMeasuredHeight();
            this.bounds = new RectF(0.0F, 0.0F, right, bottom);
            this.paint.setShader(this.gradient);
            if (canvas != null) {
                RectF rect = this.bounds;
                Intrinsics.checkNotNull(rect);
                canvas.drawRoundRect(rect,
                        ScreenUtil.dpToPxFloat(8.0F),
                        ScreenUtil.dpToPxFloat(8.0F), this.paint);
            }
        }

        // This is called last, so the image is drawn over the gradient.
        super.onDraw(canvas);
    }
}
