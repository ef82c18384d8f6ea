/*
 * Image span that draws its drawable centred vertically on the text's ascent-to-descent band
 * instead of resting it on the baseline.
 */
package com.quavovo.hsing.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan2 extends ImageSpan {
    public CenteredImageSpan2(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {

        Drawable relatDrawable = getDrawable();
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // The text centre is y+(ascent+descent)/2. With y=100, ascent=-40 and descent=10 it is 85,
        // so a drawable with bounds bottom 30 starts at 70.
        int downSet = (y +y+ metrics.descent + metrics.ascent) / 2 -
                relatDrawable.getBounds().bottom/2;
        canvas.save();
        canvas.translate(x, downSet);//表情处理起始位置
        relatDrawable.draw(canvas);
        canvas.restore();
    }
}
