/*
 * onDraw chooses between two paths. With no digit bitmaps set, it draws numText as bold white text
 * sized to the view's height. Otherwise it draws the bitmap of each digit character left to right.
 * Each digit is scaled to the full height, and its width keeps the bitmap's aspect ratio. Both
 * setters only store their value and request a redraw.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * A gift count drawn with one bitmap per digit (0 to 9), or as plain text until the digit bitmaps
 * are set.
 */
public class GiftNum extends View {
    /**
     * The array is indexed by digit value, so entry 0 draws '0'.
     */
    private Bitmap[] numPics;
    private String numText = "";
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect dst = new Rect();

    public GiftNum(Context context) {
        this(context, null);
    }

    public GiftNum(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(true);
    }

    public void setNumPics(Bitmap[] numPics) {
        this.numPics = numPics;
        invalidate();
    }

    public void setNumText(String text) {
        numText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        if (numPics == null) {
            // The text is 80% of the height, and its baseline is placed so that the descent ends
            // at the bottom edge.
            textPaint.setTextSize(height * 0.8f);
            canvas.drawText(numText, 0, height - textPaint.descent(), textPaint);
            return;
        }
        int left = 0;
        for (int i = 0; i < numText.length(); i++) {
            // Subtracting '0' gives the digit's value. Any other character, such as a comma, falls
            // outside 0 to 9 and is skipped, and so is a digit whose bitmap is null.
            int digit = numText.charAt(i) - '0';
            if (digit < 0 || digit > 9 || numPics[digit] == null) {
                continue;
            }
            Bitmap bitmap = numPics[digit];
            // Integer math keeps the aspect ratio. For example, a 30x40 bitmap in a view 60 high
            // is drawn 45 wide. The max avoids dividing by a zero height.
            int width = bitmap.getWidth() * height / Math.max(bitmap.getHeight(), 1);
            dst.set(left, 0, left + width, height);
            canvas.drawBitmap(bitmap, null, dst, null);
            left += width;
        }
    }
}
