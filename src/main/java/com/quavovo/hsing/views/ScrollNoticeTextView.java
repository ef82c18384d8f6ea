/*
 * Draws a one-line notice followed by an underlined action label, and scrolls the notice sideways
 * once when its text is wider than maxWidth. A background thread started in onFinishInflate ticks
 * until the view is detached. While scrolling, it moves textX by scrollStep each tick toward the
 * end position, then clamps textX and stops, and onDraw paints the text at textX. setScrollText
 * resets the scroll state under lock. onMeasure sets the right-to-left start position, and taps on
 * the action label's side call the OnNoticeClickListener.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;

public class ScrollNoticeTextView extends AppCompatTextView implements Runnable {

    private OnNoticeClickListener noticeClickListener;
    private CharSequence text;
    private Rect textBounds = new Rect();
    private Rect actionBounds = new Rect();
    private int textX;
    /**
     * needsReset lets the first draw after a start switch ticks to 20 ms; initialDelay adds a 600
     * ms pause before the first move.
     */
    private boolean stopped, needsReset, scrolling, initialDelay;
    /**
     * Sleep between thread ticks: 1000 ms while idle, 20 ms while scrolling.
     */
    private long scrollDelay = 1000;
    /**
     * Guards the text and scroll fields shared by the tick thread and setScrollText.
     */
    private Object lock = new Object();
    private int scrollStep = ScreenUtil.dpToPx(1);
    private String actionText;
    private int maxWidth;
    private Thread scrollThread;

    public ScrollNoticeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnNoticeClickListener {
        void onNoticeClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The speed-up happens here, on the UI thread after a draw, so fast ticking begins only
        // once the text has been painted.
        if (scrolling && needsReset) {
            needsReset = false;
            scrollDelay = 20;
        }
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        // Baseline that centres the font's full top-to-bottom box in the measured height.
        float baseline = getMeasuredHeight() / 2 - fm.descent + (fm.bottom - fm.top) / 2;
        int x1 = textX;
        // Left-to-right places the label right after the text; right-to-left places the label at
        // textX and the text after it.
        int xAction = textX + textBounds.width();
        if (UrlConfig.isRtlLanguage()) {
            x1 = textX + actionBounds.width();
            xAction = textX;
        }
        canvas.drawText(text.toString(), x1, baseline, getPaint());
        Paint mainPaint = new Paint();
        mainPaint.setTextSize(getTextSize());
        mainPaint.setUnderlineText(true);
        mainPaint.setColor(getContext().getResources().getColor(R.color.tips_bule));
        canvas.drawText(actionText, xAction, baseline, mainPaint);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Caps the text area at the screen width minus 118.67 dp; the same value decides whether
        // scrolling is needed.
        maxWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(118.67f);
        setMaxWidth(maxWidth);
        getPaint().setColor(getResources().getColor(R.color.pure_white));
        stopped = false;
        scrolling = false;
        scrollThread = new Thread(this);
        scrollThread.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only after a detach; a thread still sleeping sees stopped false again and
        // carries on, so no second thread is created.
        if (stopped) {
            stopped = false;
            if (scrollThread == null || !scrollThread.isAlive()) {
                scrollThread = new Thread(this);
                scrollThread.start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The tick thread leaves its loop after its current sleep.
        stopped = true;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only applies after setScrollText and before the first tick. Right-to-left text starts
        // left of the view: width 500, text 600 and label 60 give -162, and it then scrolls right
        // up to 0.
        if (textX == 0 && initialDelay) {
            if (UrlConfig.isRtlLanguage()) {
                textX = getMeasuredWidth() - 2 - textBounds.width() - actionBounds.width();
            } else {
                textX = 0;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (noticeClickListener == null) {
            return false;
        }
        float x = event.getX();
        if (UrlConfig.isRtlLanguage()) {
            // Right-to-left taps count only within the label's width from the left edge;
            // left-to-right taps count from where the label starts.
            if (x <= actionBounds.width()) {
                noticeClickListener.onNoticeClick();
            }
        } else {
            if (x >= textX + textBounds.width()) {
                noticeClickListener.onNoticeClick();
            }
        }
        // The event still goes on to default handling after the listener has run.
        return super.onTouchEvent(event);
    }

    @Override
    public void run() {
        while (!stopped) {
            try {
                synchronized(lock) {
                    if (scrolling) {
                        boolean old = true;
                        if (initialDelay) {
                            // This sleep holds lock, so a setScrollText call made during it waits
                            // until the sleep ends.
                            Thread.sleep(600);
                            initialDelay = false;
                        }
                        textX -= scrollStep * (UrlConfig.isRtlLanguage() ? -1 : 1);
                        if (UrlConfig.isRtlLanguage()) {
                            if (textX < 0) {
                                old = false;
                            } else {
                                old = true;
                                textX = 0;
                            }
                        } else {
                            // Left-to-right keeps moving left until text plus label fit within the
                            // width minus 2; width 500, text 600 and label 60 clamp textX at -162.
                            if (textX + textBounds.width() + actionBounds.width() > getMeasuredWidth() - 2) {
                                old = false;
                            } else {
                                old = true;
                                textX = getMeasuredWidth() - textBounds.width() - actionBounds.width() - 2;
                            }
                        }
                        // the end position was reached: stop and fall back to the slow tick
                        if (old) {
                            scrolling = false;
                            needsReset = true;
                            scrollDelay = 1000;
                        }
                        // postInvalidate is needed because this loop runs off the UI thread.
                        postInvalidate();
                    }
                }
                Thread.sleep(scrollDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    public void setOnNoticeCilckListent(OnNoticeClickListener listener) {
        noticeClickListener = listener;
    }

    public void setScrollText(CharSequence newText) {
        synchronized(lock) {
            text = newText;
            // Widths come from the view's paint; only the text width is compared with maxWidth, so
            // the label's width does not affect whether scrolling starts.
            getPaint().getTextBounds(text.toString(), 0, text.length(), textBounds);
            textX = 0;
            needsReset = true;
            initialDelay = true;

            scrolling = textBounds.width() > maxWidth;
            actionText = ResourceHelper.getInstance().getString(R.string.go_now);
            getPaint().getTextBounds(actionText.toString(), 0, actionText.length(), actionBounds);
        }
        // The superclass also receives the text so that its measuring reflects the new content.
        super.setText(newText);
    }

}
