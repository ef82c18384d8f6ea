package com.quavovo.hsing.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Emoji image in a text, centered on the text line. A small emoji sits on the line's center; a
 * large one keeps the bottom of its line box.
 */
public class EmojiSpan extends ImageSpan {
    private final boolean small;

    public EmojiSpan(Drawable drawable, boolean small) {
        super(drawable);
        this.small = small;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        int height = drawable.getBounds().height();
        int transY;
        if (small) {
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            transY = y + (fm.descent + fm.ascent) / 2 - height / 2;
        } else {
            transY = bottom - height;
        }
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
