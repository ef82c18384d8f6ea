/*
 * Draws a circular countdown: a ring whose arc shrinks with the remaining time, a translucent
 * inner disc and a centred label. onMeasure fixes the ring bounds once and onFinishInflate sets up
 * the paints. Each updateCountdown or reset call changes the sweep angle and label and then
 * redraws.
 */
package com.quavovo.hsing.room.kroom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StringFormatter;

/**
 * 石头剪刀布倒计时
 */
public class CaiquanCountdownView extends View {

    private final Paint  strokePaint = new Paint(); // 外圈画笔
    private final Paint circlePaint = new Paint(); // 内圈画笔
    private final Paint textPaint = new Paint(); // 文字画笔
    private final RectF arcBounds = new RectF(); // 外圆坐标
    private int strokeWidth = ScreenUtil.dpToPx(1.67f); // 外圈宽度
    private String countText = ""; // 秒数文字
    /**
     * Starts at 360 so the full ring shows before the first update.
     */
    private float sweepAngle = 360; // 角度

    public CaiquanCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 初始化画笔
    private void initPaints() {
        // 外圈画笔
        strokePaint.setColor(Color.parseColor("#3B4FB1"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        // 内圈画笔
        circlePaint.setColor(Color.parseColor("#59000000"));

        // 文字画笔
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTextSize(ScreenUtil.dpToPxFloat(15f));
        textPaint.setFakeBoldText(true);
    }

    /**
     * 更新倒计时
     * @param mills 剩余时间
     *
     */
    public final void updateCountdown(float mills) {
        // The scale treats 30 as a full ring. For example, 15 gives a 180 degree arc and a label
        // built from 16, because the value is truncated to int and one is added; 0.4 still shows
        // 1.
        sweepAngle = 360 * (mills / 30);
        countText = StringFormatter.format2(HSingApplication.getResString(R.string.second_d), (int) mills + 1);
        invalidate();
    }


    /**
     * 重置
     */
    public final void reset(){
        countText = "";
        sweepAngle = 0;
        invalidate();
        // A zero sweep draws no arc. The view is also hidden, so it must be made visible again
        // before the next countdown shows.
        setVisibility(View.GONE);
    }

    /**
     * The arc starts at -90 degrees, the top of the ring, and sweeps clockwise. The inner disc's
     * radius is half the ring width minus 3dp and half the stroke, which leaves a gap inside the
     * ring.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds stay empty until onMeasure has run, so nothing is drawn before the first measure
        // pass.
        if (this.arcBounds.width() == 0.0F) {
            return;
        } else {
            // 绘制外圈
            canvas.drawArc(this.arcBounds, -90.0F, this.sweepAngle, false, strokePaint);
            // 绘制内圈
            canvas.drawCircle(this.arcBounds.centerX(), this.arcBounds.centerY(), this.arcBounds.width() / (float) 2 - ScreenUtil.dpToPx(3.0f) - strokeWidth / 2f, circlePaint);

            // 绘制文字
            float textWidth = textPaint.measureText(countText);
            // The text is centered horizontally on the ring. The baseline formula centers the glyph
            // box vertically: centerY + (descent - ascent) / 2 - descent.
            canvas.drawText(countText, arcBounds.centerX() - textWidth / 2f, arcBounds.centerY() + (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent(), textPaint);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Paints are configured only here, and onFinishInflate runs only when the view is inflated
        // from a layout.
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Bounds are computed only on the first measure, so later size changes keep the first
        // ring. Insetting by half the stroke keeps the stroke inside the view: a 100px square with
        // a 2px stroke gives bounds from 1 to 99. Math.max stops right and bottom from falling
        // below left and top on tiny sizes.
        if (this.arcBounds.width() == 0.0F) {
            arcBounds.left = strokeWidth / 2f;
            arcBounds.right = Math.max(arcBounds.left, (float)this.getMeasuredWidth() - strokeWidth / 2f);
            arcBounds.top = strokeWidth / 2f;
            arcBounds.bottom = Math.max(arcBounds.top, (float)this.getMeasuredHeight() - strokeWidth / 2f);
        }
    }

}
