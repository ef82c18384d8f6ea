/*
 * Paints a rounded shape carrying a Paint shadow layer behind its children, using the values in
 * its own ShadowConfig. applyShadow, reached through ShadowConfig.commit, turns those values into
 * padding so the blur has room on the shown sides. onDraw then paints the shape around the padded
 * content area before the children are drawn on top.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that draws a shadow around its content on the sides its ShadowConfig shows. Those
 * sides get the padding the shadow needs; the others keep the content at the edge.
 */
public class ShadowLayout extends FrameLayout {
    private final ShadowConfig shadowConfig = new ShadowConfig(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; without this call no shadow would be painted.
        setWillNotDraw(false);
        // Shadow layers on shapes are drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public ShadowConfig getShadowConfig() {
        return shadowConfig;
    }

    void applyShadow() {
        ShadowConfig c = shadowConfig;
        // With blur 8, spread 2 and offsetY 4, extent is 10, so top padding is 10 and bottom
        // padding is 14. Hidden sides get 0. A spread more negative than the blur clamps extent to
        // 0.
        int extent = (int) Math.ceil(Math.max(0, c.blurRadius + c.spread));
        setPadding(c.showLeft ? extent + (int) Math.max(0, -c.offsetX) : 0,
                c.showTop ? extent + (int) Math.max(0, -c.offsetY) : 0,
                c.showRight ? extent + (int) Math.max(0, c.offsetX) : 0,
                c.showBottom ? extent + (int) Math.max(0, c.offsetY) : 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ShadowConfig c = shadowConfig;
        if (c.shadowColor != 0) {
            // The shape is the content area grown by spread on every side.
            rect.set(getPaddingLeft() - c.spread, getPaddingTop() - c.spread,
                    getWidth() - getPaddingRight() + c.spread, getHeight() - getPaddingBottom() + c.spread);
            path.reset();
            path.addRoundRect(rect, c.cornerRadii, Path.Direction.CW);
            paint.setColor(c.shadowColor);
            // Paint removes its shadow layer when the radius is 0, so a floor of 0.01 keeps a
            // sharp, unblurred shadow visible.
            paint.setShadowLayer(Math.max(c.blurRadius, 0.01f), c.offsetX, c.offsetY, c.shadowColor);
            canvas.drawPath(path, paint);
        }
        super.onDraw(canvas);
    }
}
