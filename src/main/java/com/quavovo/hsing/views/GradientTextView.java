/*
 * Draws the view's own text on one line, centered in its measured size and filled with a vertical
 * two-color gradient. On each draw, onDraw measures the text into the reused textBounds rect,
 * builds a new LinearGradient from the two stored colors, sets it as the paint's shader and draws
 * the text. Color setters therefore take effect on the next draw. A small id-keyed map caches
 * findViewById results.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class GradientTextView extends HSingTextXView {
    private HashMap viewCache;

    private int mStartColor = -1152512;

    public final int getMStartColor() {
        return mStartColor;
    }

    public final void setMStartColor(int color) {
        mStartColor = color;
    }


    private int mEndColor = -4718592;

    public final int getMEndColor() {
        return mEndColor;
    }

    public final void setMEndColor(int color) {
        mEndColor = color;
    }

    private final Rect textBounds = new Rect();

    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // An id that is not found stores null, so it is searched again on every call.
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public void _$_clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        this.paint = this.getPaint();
        String text = this.getText().toString();
        if (this.paint != null)  {
            this.paint.getTextBounds(text, 0, text.length(), this.textBounds);
        }

        // The gradient runs from y 0 down to the view height plus half the text height. With a 40
        // px view and 20 px-tall text it ends at 50, below the text's baseline of 30. CLAMP
        // repeats the edge colors outside that range.
        this.gradient = new LinearGradient(0.0F, 0.0F, 0.0F, (float)(this.getMeasuredHeight() + this.textBounds.height() / 2), new int[]{this.mStartColor, this.mEndColor}, null, Shader.TileMode.CLAMP);
        if (this.paint != null)  {
            this.paint.setShader(this.gradient);
        }

        // Integer division happens before the cast. A 100x40 view with 60x20 text bounds gives x =
        // 50 - 30 = 20 and baseline y = 20 + 10 = 30.
        float x = (float)(this.getMeasuredWidth() / 2 - this.textBounds.width() / 2);
        float y = (float)(this.getMeasuredHeight() / 2 + this.textBounds.height() / 2);
        Intrinsics.checkNotNull(this.paint);
        canvas.drawText(text, x, y, this.paint);
    }

    private Paint paint;
    private LinearGradient gradient;

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
