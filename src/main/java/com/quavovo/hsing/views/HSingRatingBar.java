/*
 * Draws a row of starCount star bitmaps where the first rating stars are filled and the rest
 * empty, and lets the user set the rating by touch unless the bar is an indicator. The constructor
 * decodes both bitmaps, sizes the view from the empty star and precomputes one Rect per star,
 * which onMeasure and onDraw then rely on. Touches go through setProgress, which maps x to a
 * rating and redraws; the listener only hears the result on lift or cancel.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.UrlConfig;

import java.util.ArrayList;

public final class HSingRatingBar extends View {
    private Bitmap emptyStar;
    private Bitmap filledStar;
    private LisOnRatingBarChangeListener listener;
    private int rating;
    private int starHeight;
    private int starWidth;
    private int starCount = 5;
    private int totalWidth;
    private boolean indicator;
    /**
     * One destination rectangle per star, built in the constructor; onDraw indexes it by star, so
     * it must hold starCount entries whenever totalWidth is nonzero.
     */
    private final ArrayList<Rect> starRects;

    public HSingRatingBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    private final void setProgress(float touchX) {
        // Mirror the touch position for right-to-left layouts
        if (UrlConfig.isRtlLanguage())
            touchX = this.totalWidth - touchX;
        if (touchX <= 0.0f) {
            this.rating = 0;
        } else if (touchX >= this.totalWidth) {
            this.rating = this.starCount;
        } else {
            // A touch inside a star fills it. With starWidth 40 and touchX 85: 85 / 40 = 2, so rating
            // is 3.
            this.rating = ((int) (touchX / this.starWidth)) + 1;
        }
        invalidate();
    }

    public final boolean isIndicator() {
        return this.indicator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // totalWidth stays 0 when the constructor skipped loading, and then no rects exist to
        // draw.
        if (this.totalWidth != 0) {
            int count = this.starCount;
            int index = 0;
            while (index < count) {
                Bitmap bitmap;
                // The rating is not clamped: a value above starCount from setRating fills every
                // star, and zero or below fills none.
                if (index < this.rating) {
                    bitmap = this.filledStar;
                } else {
                    bitmap = this.emptyStar;
                }
                Rect rect = this.starRects.get(index);
                canvas.drawBitmap(bitmap, null, rect, null);
                index++;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a decoded star, the size chosen by super is kept.
        if (this.emptyStar == null) {
            return;
        }
        setMeasuredDimension(this.totalWidth, this.starHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Indicators decline the gesture, so the rating cannot change by touch.
        if (isIndicator()) {
            return false;
        }
        switch (motionEvent.getAction()) {
            // DOWN and MOVE only redraw. UP and CANCEL also report the final rating.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setProgress(motionEvent.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setProgress(motionEvent.getX());
                LisOnRatingBarChangeListener listener = this.listener;
                if (listener != null) {
                    listener.onRatingChanged(this.rating);
                    break;
                }
                break;
        }
        return true;
    }

    public final void setIsIndicator(boolean indicator) {
        this.indicator = indicator;
    }

    public final void setOnRatingBarChangeListener(LisOnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * There is no range check, and the listener is not called for ratings set in code.
     */
    public final void setRating(int rating) {
        this.rating = rating;
        invalidate();
    }

    public HSingRatingBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.starCount = 5;
        this.starRects = new ArrayList<>();
        if (context != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.HSingRatingBar);
            if (typedArray != null) {
                this.emptyStar = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(0, R.drawable.activity_score_ash));
                this.filledStar = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(1, R.drawable.activity_score_yellow));
                typedArray.recycle();
                // Both bitmaps are drawn into rects sized from the empty star, so the filled star
                // is scaled to match.
                this.starWidth = this.emptyStar.getWidth();
                this.starHeight = this.emptyStar.getHeight();
                this.totalWidth = this.starWidth * this.starCount;
                int index = 0;
                int count = this.starCount;
                while (index < count) {
                    this.starRects.add(new Rect(this.starWidth * index, 0, this.starWidth * (index + 1), this.starHeight));
                    index++;
                }
                // Reversing makes rect index 0 the rightmost, so filled stars grow from the right
                // edge.
                if (UrlConfig.isRtlLanguage())
                    kotlin.collections.CollectionsKt.reverse(this.starRects);
            }
        }
    }

    public interface LisOnRatingBarChangeListener {
        void onRatingChanged(float rating);
    }
}
