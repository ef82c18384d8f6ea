/*
 * Draws five icons in a row, with hot of them in the normal bitmap and the rest in the dim one;
 * the lit icons lead from the left, or from the right in RTL. The height comes from the measure
 * spec, and each icon's width is that height scaled by 30:36, with the spacing attribute between
 * icons. Bitmaps load on a background thread started by init. onDraw draws nothing until both
 * bitmaps are set, and then the thread posts a redraw.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

public class HSingRatingsBar extends View {
    private int hot;
    private Bitmap normalBitmap;
    private Bitmap dimBitmap;

    private RectF rect = new RectF();
    private int spacing;
    private Paint paint;
    private int height;

    public HSingRatingsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public HSingRatingsBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private int measureSize(int measureSpec) {
        int result;
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);

        if (mode == View.MeasureSpec.EXACTLY) {
            result = size;
        } else if (mode == View.MeasureSpec.AT_MOST) {
            // With no exact height, 11dp is used, capped by any AT_MOST limit.
            result = Math.min(ScreenUtil.dpToPx(11f), size);
        } else {
            result = ScreenUtil.dpToPx(11f);
        }
        return result;
    }

    private void init(AttributeSet attrs) {
        // In the layout editor nothing is loaded, so both bitmaps stay null and onDraw returns
        // early.
        if (isInEditMode())
            return;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.HSingRatingBar);
        spacing = typedArray.getDimensionPixelSize(R.styleable.HSingRatingBar_starSpacing, 0);
        // Bitmaps are decoded off the UI thread, then the view is redrawn
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Both resource ids are read before typedArray is recycled two lines below, so the
                // recycle must stay after these reads.
                normalBitmap = ImageLoader.getInstance().loadResource(typedArray.getResourceId(R.styleable.HSingRatingBar_starFull, R.drawable.fire_normal));
                dimBitmap = ImageLoader.getInstance().loadResource(typedArray.getResourceId(R.styleable.HSingRatingBar_starEmpty, R.drawable.fire_non));
                typedArray.recycle();
                postInvalidate();
            }
        }.start();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dimBitmap == null || normalBitmap == null)
            return;

        // Multiplying before dividing keeps integer precision. If dpToPx(30f) is 90, dpToPx(36f)
        // is 108 and height is 33, width is 2970 / 108 = 27. This formula must match the one in
        // onMeasure.
        int width = ScreenUtil.dpToPx(30f) * height/ScreenUtil.dpToPx(36f) ;
        rect.set(0, 0, width, height);
        int  startX = 0;
        if(UrlConfig.isRtlLanguage()) {
            for (int i = 0; i < 5; i++) {
                // With hot 2, the first three icons are dim and the last two normal. In either
                // direction, a hot above 5 lights all five.
                if (i < 5 - hot) {
                    canvas.drawBitmap(dimBitmap, null, rect, paint);
                } else {
                    canvas.drawBitmap(normalBitmap, null, rect, paint);
                }
                startX += width + spacing;
                rect.set(startX, 0, startX + width, height);
            }
        }else{
            for (int i = 0; i < 5; i++) {
                if (i < hot) {
                    canvas.drawBitmap(normalBitmap, null, rect, paint);
                } else {
                    canvas.drawBitmap(dimBitmap, null, rect, paint);
                }
                startX += width + spacing;
                rect.set(startX, 0, startX + width, height);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        height = measureSize(heightMeasureSpec);
        // Five icon widths plus four gaps; the width spec is ignored.
        setMeasuredDimension(ScreenUtil.dpToPx(30f) * height/ScreenUtil.dpToPx(36f) * 5 + spacing * 4, height);
    }

    public void setHot(int hot) {
        // postInvalidate allows calling this from any thread.
        this.hot = hot;
        postInvalidate();
    }
}
