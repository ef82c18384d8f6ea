/*
 * Shows a number as separately rolling characters: the TextView still lays out and measures the
 * text, but paints its own glyphs transparent, and a Digit column redraws each character, rolling
 * it upward from its shown digit to its target. setNumber rebuilds the columns and their targets.
 * onDraw lets every column advance one step and draw, then asks the main handler for another frame
 * until every column has settled. The idle flag links the two, so a setNumber call made while a
 * roll is still running is always animated. Setup happens in onFinishInflate, so the view must be
 * inflated before setNumber is called.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;

import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.utils.ScreenUtil;

import java.util.ArrayList;

public class ScrollNumberTextView extends HSingTextXView {
    /**
     * Posted to the main handler by onDraw to request the next animation frame.
     */
    private Runnable invalidateTask;
    private Paint paint;
    /**
     * True once a draw finds every column settled; setNumber reads it to decide whether to force
     * animation.
     */
    private boolean idle;
    /**
     * Delay in milliseconds between frames; zero or less falls back to 30 ms.
     */
    private long scrollSpeed;

    private ArrayList<String> digits;
    /**
     * One Digit per character, kept aligned to the right end of the number.
     */
    private ArrayList<Digit> columns;

    public ScrollNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init2() {
        this.setIncludeFontPadding(true);
        // The drawing paint copies the TextView paint and takes the text color before that color
        // is made transparent; in the other order the digits would be invisible.
        paint = new Paint(this.getPaint());
        paint.setColor(this.getTextColors().getDefaultColor());
        setTextColor(Color.TRANSPARENT);

        digits = new ArrayList<>();
        columns = new ArrayList<>();
        invalidateTask = new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        };
    }

    public void setNumber(String number, int maxVisibleDigits, boolean animate) {
        this.setText(number);
        // A non-empty digit list while not idle means a roll is still in progress, so the new
        // value also rolls instead of jumping.
        if (!(digits.isEmpty() || idle)) {
            animate = true;
        }
        digits.clear();
        for (int i = 0; i < number.length(); i++)
            digits.add(number.substring(i, i + 1));

        // Columns are added and removed at index 0, so existing columns stay with the rightmost
        // characters; going from 99 to 100 adds one new column at the left.
        while (digits.size() > columns.size())
            columns.add(0, new Digit());
        while (digits.size() < columns.size())
            columns.remove(0);

        StringBuilder tmpText = new StringBuilder();

        int curDigit;
        for (int i = 0, len = columns.size(); i < len; i++) {
            Digit digit = columns.get(i);
            // previousText holds every character left of this one, and its measured width becomes
            // the column's x position.
            digit.previousText = tmpText.toString();
            digit.dirty = true;
            String current = digits.get(i);
            tmpText.append(current);
            // The last maxVisibleDigits positions are settled at once and are never parsed: with
            // "12.5" and 2, "." and "5" are settled while "1" and "2" roll. Every other position
            // must hold a digit 0-9, since Integer.valueOf throws otherwise.
            if (i + maxVisibleDigits >= len) {
                digit.currentText = current;
                digit.settled = true;
            } else {
                digit.settled = false;
                // Without animation the column jumps straight to its digit, so advance finds
                // currentDigit equal to targetDigit on the next draw.
                if (!animate) {
                    digit.currentText = current;
                    curDigit = Integer.valueOf(current);
                    digit.setNextDigit(digit.currentDigit = curDigit);
                }
                // With animation currentText keeps its old value ("0" for a new column), and
                // advance rolls from there.
                digit.targetDigit = Integer.valueOf(current);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int finishedDigits = 0;
        boolean settled;

        for (int i = 0; i < columns.size(); i++) {
            // Every column is drawn each frame, not only the moving ones, because the TextView's
            // own glyphs are transparent.
            settled = columns.get(i).draw(canvas);
            if (settled) {
                finishedDigits++;
            }
        }

        // Rescheduling stops here, so an idle view redraws only when something else invalidates
        // it.
        if (finishedDigits == columns.size()) {
            idle = true;
            return;
        }

        idle = false;
        Handler handler = ThreadPoolManager.getInstance().getMainHandler();
        // Removing the pending task first keeps at most one frame request queued, even when other
        // invalidations cause extra draws.
        handler.removeCallbacks(invalidateTask);
        handler.postDelayed(invalidateTask, scrollSpeed <= 0 ? 30 : scrollSpeed);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        init2();
    }

    public void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    /**
     * One character column that draws its shown digit and the following digit, both shifted up by
     * offset.
     */
    private class Digit {
        String previousText;
        String currentText = "0";
        int currentDigit;
        int nextDigit = 1;
        int targetDigit;
        float textX;
        float textWidth;
        float lineHeight;
        float offset;
        /**
         * Scroll distance per frame, one dp, so one digit change takes about lineHeight / step
         * frames.
         */
        int step = ScreenUtil.dpToPx(1.0F);
        boolean dirty;
        RectF rect = new RectF();
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        boolean settled;

        /**
         * Moves the column one step toward targetDigit and returns true when there is nothing left
         * to move. Digits only count upward, with 9 wrapping to 0, so rolling from 7 to 2 passes
         * 8, 9, 0 and 1.
         */
        private boolean advance() {
            if (settled)
                return true;

            // Scroll the digit up by one step
            currentDigit = Integer.valueOf(currentText);
            setNextDigit(currentDigit);
            if (currentDigit == targetDigit)
                return true;

            offset += step;
            // Once the offset covers a full line, the next digit becomes the shown one and the
            // offset restarts at zero.
            if (offset >= lineHeight) {
                offset = lineHeight;

                offset = 0;

                currentDigit++;
                if (currentDigit == 10)
                    currentDigit = 0;
                currentText = String.valueOf(currentDigit);
                setNextDigit(currentDigit);
            }

            return false;
        }

        public boolean draw(Canvas canvas) {
            boolean settled = advance();
            String current;
            // Positions are measured again after setNumber marks the column dirty, or while no
            // line height is known yet.
            if (dirty || lineHeight <= 0) {
                textX = paint.measureText(previousText);
                textWidth = paint.measureText(currentText);
                float textHeight = paint.descent() - paint.ascent();
                // lineHeight holds this baseline: the view height, minus half the text height,
                // plus the descent.
                float baseline = getHeight() - (textHeight) / 2 + paint.descent();
                lineHeight = baseline;
                dirty = false;
            }

            rect.left = textX;
            rect.right = rect.left + textWidth;
            // The cell is lineHeight tall, centred vertically and as wide as the current
            // character.
            rect.bottom = getHeight() / 2 + lineHeight / 2;
            rect.top = rect.bottom - lineHeight;

            // The layer is bounded by the cell, so parts of a glyph scrolled outside it are not
            // shown.
            int saved = canvas.saveLayer(rect, null, Canvas.ALL_SAVE_FLAG);

            paint.setXfermode(xfermode);
            canvas.drawRect(rect, paint);
            paint.setXfermode(null);

            current = currentText;
            // The shown digit sits at lineHeight minus offset and the next digit one lineHeight
            // below it, so both move up together as offset grows.
            canvas.drawText(current, textX, lineHeight - offset, paint);

            current = String.valueOf(nextDigit);
            canvas.drawText(current, textX, lineHeight - offset + lineHeight, paint);
            canvas.restoreToCount(saved);
            return settled;
        }

        public void setNextDigit(int digit) {
            nextDigit = digit + 1;
            if (nextDigit == 10)
                nextDigit = 0;
        }
    }
}
