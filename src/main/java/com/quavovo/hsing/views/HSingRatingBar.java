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

/**
 * Draws starCount stars (five by default) from an empty and a filled bitmap, filling the first
 * rating stars. Touch sets rating in the range 0..starCount.
 */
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
    private final ArrayList<Rect> starRects;

    public HSingRatingBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    private final void setProgress(float f) {
        // Mirror the touch position for right-to-left layouts
        if (UrlConfig.isRtlLanguage())
            f = this.totalWidth - f;
        // A touch at or past the start edge clears every star.
        if (f <= 0.0f) {
            this.rating = 0;
        } else if (f >= this.totalWidth) {
            this.rating = this.starCount;
        } else {
            // A touch inside a star fills it. With starWidth 40 and f 85: 85 / 40 = 2, so rating
            // is 3.
            this.rating = ((int) (f / this.starWidth)) + 1;
        }
        invalidate();
    }

    public final boolean isIndicator() {
        return this.indicator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // totalWidth stays 0 when no attributes were read (null context), and starRects is then
        // empty. Skipping the draw avoids indexing an empty list.
        if (this.totalWidth != 0) {
            int i = this.starCount;
            int i2 = 0;
            while (i2 < i) {
                Bitmap bitmap;
                if (i2 < this.rating) {
                    bitmap = this.filledStar;
                } else {
                    bitmap = this.emptyStar;
                }
                Rect rect = this.starRects.get(i2);
                canvas.drawBitmap(bitmap, null, rect, null);
                i2++;
            }
        }
    }

    @Override
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        // Without a decoded star, the size from super is kept.
        if (this.emptyStar == null) {
            return;
        }
        setMeasuredDimension(this.totalWidth, this.starHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (isIndicator()) {
            return false;
        }
        switch (motionEvent.getAction()) {
            // 0 and 2 are DOWN and MOVE, which only redraw. 1 and 3 are UP and CANCEL, which also
            // report the final rating.
            case 0:
            case 2:
                setProgress(motionEvent.getX());
                break;
            case 1:
            case 3:
                setProgress(motionEvent.getX());
                LisOnRatingBarChangeListener lisOnRatingBarChangeListener = this.listener;
                if (lisOnRatingBarChangeListener != null) {
                    lisOnRatingBarChangeListener.onRatingChanged(this.rating);
                    break;
                }
                break;
        }
        return true;
    }

    public final void setIsIndicator(boolean z) {
        this.indicator = z;
    }

    public final void setOnRatingBarChangeListener(LisOnRatingBarChangeListener lisOnRatingBarChangeListener) {
        this.listener = lisOnRatingBarChangeListener;
    }

    /**
     * The value is not clamped. Values above starCount fill every star, and zero or negative
     * values fill none.
     */
    public final void setRating(int i) {
        this.rating = i;
        invalidate();
    }

    public HSingRatingBar(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.starCount = 5;
        this.starRects = new ArrayList<>();
        if (context != null) {
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.HSingRatingBar);
            if (obtainStyledAttributes != null) {
                this.emptyStar = BitmapFactory.decodeResource(getResources(), obtainStyledAttributes.getResourceId(0, R.drawable.activity_score_ash));
                this.filledStar = BitmapFactory.decodeResource(getResources(), obtainStyledAttributes.getResourceId(1, R.drawable.activity_score_yellow));
                obtainStyledAttributes.recycle();
                Bitmap bitmap = this.emptyStar;
                this.starWidth = bitmap.getWidth();
                bitmap = this.emptyStar;
                this.starHeight = bitmap.getHeight();
                // Stars sit edge to edge with no spacing, so a 40px star gives a total width of
                // 200.
                this.totalWidth = this.starWidth * this.starCount;
                int i2 = 0;
                int i3 = this.starCount;
                while (i2 < i3) {
                    this.starRects.add(new Rect(this.starWidth * i2, 0, this.starWidth * (i2 + 1), this.starHeight));
                    i2++;
                }
                if (UrlConfig.isRtlLanguage())
                    kotlin.collections.CollectionsKt.reverse(this.starRects);
            }
        }
    }

    public interface LisOnRatingBarChangeListener {
        /**
         * The int rating is widened to float.
         */
        void onRatingChanged(float f);
    }
}
