/*
 * A single-line text view that scrolls its text sideways with a Scroller, and does so only when
 * the text is wider than the view. Each text change is checked 500 ms later: overflowing text
 * restarts the scroll and text that fits stops it. startMarquee starts a pass after an optional
 * first delay, and computeScroll, which runs during drawing, sees each pass end, moves the start
 * offset and starts the next pass. The fields idle, useFirstDelay and scrollOffset carry this
 * cycle between calls, and restartMarquee and stopScroll reset them.
 */
package com.quavovo.hsing.views.marquee;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.views.HSingTextXView;

public class MarqueeHSingTextView extends HSingTextXView implements TextWatcher {

    /**
     * Created on the first startMarquee and installed with setScroller; until then it is null, so
     * computeScroll and stopScroll return early.
     */
    private Scroller scroller;
    /**
     * Holds the delayed first-pass runnable; stopScroll clears every callback on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds for scrolling a distance equal to the full text width; beginScroll scales it by
     * the real distance of each pass.
     */
    private int rndDuration;

    /**
     * With 101, scrolling stops after one pass; with any other value passes repeat.
     */
    private int scrollMode;

    private int scrollFirstDelay;

    /**
     * X position where the next pass starts; it is 0 after a restart and is changed by
     * computeScroll after each pass.
     */
    private int scrollOffset = 0;

    /**
     * False from the start of a pass until computeScroll sees it finish; while false, startMarquee
     * does nothing, so passes never overlap.
     */
    private boolean idle = true;

    /**
     * True only for the first pass after a restart; computeScroll clears it so later passes follow
     * without a pause.
     */
    private boolean useFirstDelay = true;

    public int getRndDuration() {
        return this.rndDuration;
    }

    public int getScrollFirstDelay() {
        return this.scrollFirstDelay;
    }

    public int getScrollMode() {
        return this.scrollMode;
    }

    public void setRndDuration(int paramInt) {
        this.rndDuration = paramInt;
    }

    public void setScrollFirstDelay(int paramInt) {
        this.scrollFirstDelay = paramInt;
    }

    public void setScrollMode(int paramInt) {
        this.scrollMode = paramInt;
    }

    public MarqueeHSingTextView(Context context, AttributeSet paramAttributeSet) {
        this(context, paramAttributeSet, 0);
    }

    public MarqueeHSingTextView(Context context, AttributeSet paramAttributeSet, int defStyle) {
        super(context, paramAttributeSet, defStyle);
        initAttributes(context, paramAttributeSet, defStyle);
    }


    /**
     * Width of the text's drawn bounds with the current paint, not counting padding.
     */
    private int measureTextWidth() {
        TextPaint localTextPaint = getPaint();
        Rect localRect = new Rect();
        String txt = getText().toString();
        localTextPaint.getTextBounds(txt, 0, txt.length(), localRect);
        return localRect.width();
    }


    /**
     * Reads the styled settings by index: 2 is the pass duration (3000 by default), 3 is the mode
     * (100) and 1 is the first delay (1000). In the layout editor it returns before this, leaving
     * all three at zero.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (isInEditMode()) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MarqueeHSingTextView);
        this.rndDuration = typedArray.getInt(2, 3000);
        this.scrollMode = typedArray.getInt(3, 100);
        this.scrollFirstDelay = typedArray.getInt(1, 1000);
        typedArray.getBoolean(0, false);

        // Centered or horizontally centered gravity becomes vertical centering only, and other
        // gravities are kept; for right-to-left languages gravity is then set to left plus
        // vertical center whatever it was.
        int gravity = getGravity();
        if ((gravity == Gravity.CENTER) || (gravity == Gravity.CENTER_HORIZONTAL)) {
            setGravity(Gravity.CENTER_VERTICAL);
        }
        if (ApiConfig.isRtlLanguage()) {
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        typedArray.recycle();
        // One line with no ellipsis, so the whole text is laid out and can scroll; the view then
        // listens to its own text changes.
        setSingleLine();
        setEllipsize(null);
        addTextChangedListener(this);
    }

    // Not private: TextView has a hidden protected startMarquee() that a private one may not hide.
    protected void startMarquee() {
        if (!idle) {
            return;
        }
        // Lets the text be laid out wider than the view, which is what the Scroller moves across.
        setHorizontallyScrolling(true);

        if (scroller == null) {
            this.scroller = new Scroller(getContext(), new LinearInterpolator());
            setScroller(this.scroller);
        }

        // Only the first pass after a restart waits scrollFirstDelay; passes started from
        // computeScroll begin at once.
        if (useFirstDelay) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    beginScroll();
                }
            }, scrollFirstDelay);
        } else {
            beginScroll();
        }
    }

    /**
     * Starts one pass at scrollOffset with a duration in proportion to the distance, so speed
     * stays the same. Left to right with text 600 px, view 300 px and rndDuration 3000: the first
     * pass goes from 0 over 600 px in 3000 ms; later passes start at -300 and cover 900 px in 4500
     * ms. For right-to-left languages the distance is always minus the view width.
     */
    private void beginScroll() {
        int textWidth = measureTextWidth();
        int offset = ApiConfig.isRtlLanguage() ? (-getWidth()) : (textWidth - scrollOffset);
        int rndDuration = Double.valueOf(this.rndDuration * Math.abs(offset) * 1.0D / textWidth).intValue();
        scroller.startScroll(scrollOffset, 0, offset, 0, rndDuration);
        // A redraw makes computeScroll run, which moves the view along the running scroll.
        invalidate();
        idle = false;
    }


    /**
     * Only afterTextChanged acts on text changes; this and onTextChanged are empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        final String text = editable.toString();
        // The check waits 500 ms so the view has a measured width for the new text. Text 400 px
        // plus padding 16 + 16 in a 420 px view gives 432 > 420, so scrolling restarts; empty text
        // or zero width leaves the current state as it is.
        postDelayed(() -> {

            // 这里得到的是textview的宽度
            int width = getMeasuredWidth();
            if (TextUtils.isEmpty(text) || width <= 0) {
                return;
            }
            if (getPaint().measureText(text) + getPaddingStart() + getPaddingEnd() > width) {
                restartMarquee();
            } else {
                stopScroll();
            }

        }, 500);

    }

    @Override
    public void computeScroll() {
        // The superclass moves the view to the Scroller's current position.
        super.computeScroll();
        if (scroller == null) return;

        // Acts only at the end of a pass that was running; a finished Scroller while idle, as
        // after stopScroll, starts nothing.
        if ((scroller.isFinished()) && (!idle)) {
            // 模式 101 只滚动一次
            if (scrollMode == 101) {
                stopScroll();
                return;
            }
            idle = true;
            // Right to left, the start alternates between 0 and the view width; left to right,
            // each later pass starts one view width left of 0, so the text comes in from the right
            // edge.
            if (ApiConfig.isRtlLanguage()) {
                if (scrollOffset == 0) {
                    scrollOffset = getWidth();
                } else {
                    scrollOffset = 0;
                }
            } else {
                scrollOffset = (-1 * getWidth());
            }
            useFirstDelay = false;


            // idle was set true above; without that, startMarquee would return at once.
            startMarquee();
        }
    }

    /**
     * Puts the cycle back in its first state, with offset 0 and the first delay, and starts it.
     */
    public void restartMarquee() {
        this.scrollOffset = 0;
        this.idle = true;
        this.useFirstDelay = true;
        startMarquee();
    }

    /**
     * Drops any pending delayed start, marks the view idle and runs a zero-length, zero-time
     * scroll to 0,0, which puts the text back at its start; because idle is true, computeScroll
     * does not start another pass.
     */
    public void stopScroll() {
        if (scroller == null) return;
        handler.removeCallbacksAndMessages(null);
        idle = true;
        this.scroller.startScroll(0, 0, 0, 0, 0);
    }

}
