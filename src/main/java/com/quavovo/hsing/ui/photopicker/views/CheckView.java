/*
 * Draws a round selection mark sized to the view: the white ring is drawn on every pass, and while
 * checkedNum differs from UNCHECKED a filled circle sits under it with the number in white text.
 * setCheckedNum stores the number and invalidates, so onDraw repaints. Stroke width and text size
 * scale with the display density read in the constructor.
 */
package com.quavovo.hsing.ui.photopicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The selection mark of a photo cell: an empty ring while unchecked (checkedNum Integer.MIN_VALUE),
 * a filled circle with the item's selection number once checked.
 */
public class CheckView extends View {
    /**
     * Sentinel for "not selected"; any other value, including 0 or a negative number, draws as
     * checked and shows that number.
     */
    public static final int UNCHECKED = Integer.MIN_VALUE;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int checkedNum = UNCHECKED;

    public CheckView(Context context) {
        this(context, null);
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(Color.WHITE);
        fillPaint.setColor(0xFFFF4F7A);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    public int getCheckedNum() {
        return checkedNum;
    }

    public void setCheckedNum(int checkedNum) {
        this.checkedNum = checkedNum;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is pulled in by the full stroke width so the ring stays inside the bounds;
        // e.g. a 24x24 px view at density 2 has a 4 px stroke, centre 12 and radius 8.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        if (checkedNum != UNCHECKED) {
            canvas.drawCircle(cx, cy, radius, fillPaint);
            // ascent is negative, so subtracting half of descent+ascent moves the baseline down
            // and centres the digits vertically on cy.
            canvas.drawText(String.valueOf(checkedNum), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
        // Drawn last so the ring lies over the edge of the filled circle.
        canvas.drawCircle(cx, cy, radius, ringPaint);
    }
}
