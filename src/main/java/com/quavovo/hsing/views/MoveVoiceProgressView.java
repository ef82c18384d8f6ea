/*
 * Draws a horizontal ruler of 101 tick marks with a marker bitmap and a red line over one tick.
 * setProgress maps a value to a tick position and asks for a redraw. onDraw places the ticks with
 * the width and height saved in onMeasure and does nothing until the width is known.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;

/**
 * 移动尺子布局
 */
public class MoveVoiceProgressView extends View {

    /**
     * Both stay 0 until the first measure, and onDraw returns early while the width is 0.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private Paint paint = new Paint();
    private float progress;
    private Bitmap bitmap;

    public MoveVoiceProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jindu);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (viewWidth == 0) {
            return;
        }

        paint.setColor(getResources().getColor(R.color.pure_white));
        // Top edges that center the 8 dp, 4 dp and 1 dp ticks vertically in the view.
        float startY = (viewHeight - ScreenUtil.dpToPxWithContext(getContext(), 8)) / 2.0f;
        float specialStartY = (viewHeight - ScreenUtil.dpToPxWithContext(getContext(), 4)) / 2.0f;
        float averageStartY = (viewHeight - ScreenUtil.dpToPxWithContext(getContext(), 1)) / 2.0f;
        //******绘制刻度线
        int lineCount = 101;
        // The width is split into 101 steps, one per tick: a 1010 px view gives 10 px steps, and
        // the last tick sits at 1000 px, not at the right edge.
        float unitLength = viewWidth / (float) lineCount;
        float startX = 0;
        //起始绘制刻度线
        for (int i = 0; i < lineCount; i++) {
            // Tick 50 is the tallest center mark, other multiples of 5 are 4 dp and the rest 1 dp.
            if (i == 50) {
                //中间刻度
                canvas.drawLine(startX, startY, startX, startY + ScreenUtil.dpToPxWithContext(getContext(), 8), paint);
            } else if (i % 5 == 0) {
                //5的倍数，比中间稍短
                canvas.drawLine(startX, specialStartY, startX, specialStartY + ScreenUtil.dpToPxWithContext(getContext(), 4), paint);
            } else {
                canvas.drawLine(startX, averageStartY, startX, averageStartY + ScreenUtil.dpToPxWithContext(getContext(), 1), paint);
            }
            startX += unitLength;
        }
        //******绘制进度指示线
        float scrollDistance = progress * unitLength;
        // Scales the marker bitmap into a box 10 dp wide and 5 dp tall, centered on the progress x
        // at the top of the view.
        RectF dstRect = new RectF(scrollDistance - ScreenUtil.dpToPxWithContext(getContext(), 5), 0,
                ScreenUtil.dpToPxWithContext(getContext(), 5) + scrollDistance, ScreenUtil.dpToPxWithContext(getContext(), 5));
        canvas.drawBitmap(bitmap, null, dstRect, paint);
        paint.setColor(HSingApplication.getAppColor(R.color.color_fc3a3a));
        canvas.drawLine(scrollDistance, startY, scrollDistance, ScreenUtil.dpToPxWithContext(getContext(), 8) + startY, paint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setInitProgress(int progress) {
        setProgress(progress);
    }

    /**
     * 根据进度计算指示线位置，RTL 时镜像
     */
    public void setProgress(int value) {
        // Maps the value onto ticks counted from the right: 0 gives tick 100, 1000 gives the
        // center tick 50 and 2000 gives tick 0. Right-to-left languages mirror this, so 0 gives
        // tick 0. postInvalidate allows calls from any thread.
        progress = 100 - (value / 20.0f);
        if (UrlConfig.isRtlLanguage()) {
            progress = 100 - progress;
        }
        postInvalidate();
    }
}
