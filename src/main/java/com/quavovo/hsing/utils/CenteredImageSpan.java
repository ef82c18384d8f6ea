/*
 * Image span that centers its drawable vertically in the text line, both when drawing and when
 * reporting font metrics that size the line to the drawable.
 */
package com.quavovo.hsing.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();

        // Top of the line box plus half the spare height. For example, top 0, bottom 60 and a
        // 40-high drawable give transY 10.
        int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;

        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            int centerY = fontHeight / 2;
            int topY = drHeight / 2 - centerY / 2;
            int bottomY = drHeight / 2 + centerY / 2;

            // Example: font height 40 and drawable height 60 give centerY 20, topY 20 and bottomY
            // 40, so ascent -40 and descent 20 span exactly 60.
            fm.ascent = -bottomY;
            fm.top = fm.ascent;
            fm.bottom = topY;
            fm.descent = fm.bottom;
        }
        // The width is the bounds' right edge, which equals the drawable width only when its
        // bounds start at x 0.
        return rect.right;
    }
}
