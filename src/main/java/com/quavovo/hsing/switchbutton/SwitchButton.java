/*
 * onMeasure asks for 48 by 28 dp unless the parent limits it. onDraw derives the whole shape from
 * the current width, height, checked state and enabled state, so it needs no stored position.
 * setChecked forces a redraw so a toggle shows at once.
 */
package com.quavovo.hsing.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch of the settings screens: a rounded track (coloured when on, grey when off)
 * with a white thumb at the matching end. A tap toggles it and reports through
 * setOnCheckedChangeListener, as any CompoundButton.
 */
public class SwitchButton extends CompoundButton {
    private static final int ON_COLOR = 0xFFFF4F7A;
    private static final int OFF_COLOR = 0xFFD8D8D8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final float density;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setClickable(true);
        // The default check drawable and background are removed, so only what onDraw paints shows.
        setButtonDrawable(null);
        setBackground(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 the wanted size is 96 by 56 px; resolveSize keeps it unless the measure
        // spec is exact or allows less.
        int width = resolveSize((int) (48 * density), widthMeasureSpec);
        int height = resolveSize((int) (28 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // A corner radius of half the height turns both ends of the track into semicircles.
        float radius = height / 2f;
        track.set(0, 0, width, height);
        paint.setColor(isChecked() ? ON_COLOR : OFF_COLOR);
        // The alpha is set after setColor, because setColor also replaces the alpha with that of
        // the colour.
        paint.setAlpha(isEnabled() ? 255 : 128);
        canvas.drawRoundRect(track, radius, radius, paint);
        float inset = 2 * density;
        // The thumb's centre sits one radius from the active end: at 96 by 56 px it is at x 68
        // when on and x 28 when off, with a thumb radius of 28 - 4 = 24 px at density 2.
        float cx = isChecked() ? width - radius : radius;
        // Setting white also brings the alpha back to opaque, so the thumb is not dimmed when the
        // switch is disabled.
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, radius, radius - inset, paint);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }
}
