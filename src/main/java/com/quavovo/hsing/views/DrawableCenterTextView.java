/*
 * Draws a text view whose text and compound drawables are centred together as one block. It
 * measures the text width, adds the width and padding of the left and right drawables, and shifts
 * the canvas before the normal draw. In RTL languages on API 17 and up it reads the relative
 * (start/end) drawables and flips the direction of the shift. A touch handler keeps the view
 * activated while it is pressed.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quavovo.hsing.utils.UrlConfig;

public class DrawableCenterTextView extends HSingTextXView {

    /**
     * Last padding applied for a right drawable. It is compared before calling setPaddingRelative,
     * so padding is only set again when the value changes, because setting padding requests a new
     * layout from inside onDraw.
     */
    private int lastPaddingPx;

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            super.onDraw(canvas);
            return;
        }
        float textWidth = 0;
        Drawable[] drawables;
        if (UrlConfig.isRtlLanguage() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            drawables = this.getCompoundDrawablesRelative();
        } else {
            drawables = this.getCompoundDrawables();
        }
        // Multi-line text uses the width of its widest laid-out line; for example, lines of 80 and
        // 120 px give 120.
        if ((this.getMaxLines() != 1) && this.getLayout() != null) {
            for (int i = 0; i < this.getLayout().getLineCount(); i++) {
                float w = this.getLayout().getLineWidth(i);
                if (w > textWidth) {
                    textWidth = w;
                }
            }
        } else {
            textWidth = this.getPaint().measureText(this.getText().toString());
            // Single-line text is capped at the measured width, so a line longer than the view
            // does not push the shift further negative.
            if (this.getMaxLines() == 1 && textWidth > this.getMeasuredWidth()) {
                textWidth = this.getMeasuredWidth();
            }
        }
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                textWidth += this.getCompoundDrawablePadding() + drawableLeft.getIntrinsicWidth();
                // Half the free space is the shift, and RTL negates it. For example, a width of
                // 300, 100 px of text, a 20 px drawable and 8 px of drawable padding give a block
                // of 128; with zero view padding that is (300-128)/2 = 86 px to the right.
                canvas.translate(
                        (UrlConfig.isRtlLanguage() ? -1 : 1) * (this.getWidth() - textWidth - (this.getPaddingEnd() + this.getPaddingStart())) / 2.0f, 0);
            }
            Drawable drawableRight = drawables[2];
            if (drawableRight != null) {
                textWidth += this.getCompoundDrawablePadding() + drawableRight.getIntrinsicWidth();
                if (UrlConfig.isRtlLanguage()) {
                    // The gap left beside the text block becomes end padding (start padding in
                    // RTL), and the canvas is then shifted by half that gap. If a left drawable is
                    // also present, the text width already includes it at this point.
                    int padding = (int) (this.getWidth() - textWidth);
                    if (padding != lastPaddingPx) {
                        this.lastPaddingPx = padding;
                        this.setPaddingRelative(padding, 0, 0, 0);
                    }
                } else {
                    int padding = (int) (this.getWidth() - textWidth);
                    if (padding != lastPaddingPx) {
                        this.lastPaddingPx = padding;
                        this.setPaddingRelative(0, 0, padding, 0);
                    }
                }
                canvas.translate((this.getWidth() - textWidth) / 2.0f, 0);
            }
            // With neither drawable, only the text is centred, using the same half-gap formula as
            // the left-drawable case.
            if (drawableLeft == null && drawableRight == null) {
                canvas.translate((UrlConfig.isRtlLanguage() ? -1 : 1) * (this.getWidth() - textWidth - (this.getPaddingEnd() + this.getPaddingStart())) / 2.0f, 0);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activated state follows the press, so state-list drawables can show it. The event is
        // still passed to the superclass so normal click handling keeps working.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.setActivated(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.setActivated(false);
                break;
        }
        return super.onTouchEvent(event);
    }
}
