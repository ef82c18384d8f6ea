/*
 * A full-screen mask that shows download progress as a ring: a filled circle, a grey ring, an
 * orange arc that grows clockwise from the top, a centred percent label and a tip line below.
 * initGeometry runs once from onFinishInflate and sets every position and paint.
 * setDownloadProgress must therefore only be called on an inflated view; it changes only the arc
 * angle and the label, then asks for a redraw.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;

public class KMusicMaskView extends View {

    private Paint bgPaint;
    private Paint ringPaint;
    private Paint progressPaint;
    private Paint percentPaint;
    private Paint tipPaint;

    private int centerX, centerY;
    private RectF arcBounds;

    private int innerRadius;
    private int strokeWidth;
    private int ringRadius;
    private int sweepAngle;
    private int ringColor = 0xFF6F6863;
    private String[] tipTexts;
    private String percentText;
    private int percentX;
    private int percentY;
    private int tipX;
    private int tipY;
    /**
     * Never assigned, so it stays 0 and the first tip is drawn, the same entry tipX was measured
     * from.
     */
    private int tipIndex;

    public KMusicMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initGeometry() {
        this.strokeWidth = ScreenUtil.dpToPx(3);
        this.innerRadius = ScreenUtil.dpToPx(68);

        int totalWidth = ScreenUtil.getScreenWidth();
        this.centerX = totalWidth / 2;
        // The centre sits 120 + 68 + 3 + 48 = 239 dp below the top, and positions use the screen
        // width rather than the view's own width.
        this.centerY = ScreenUtil.dpToPx(120) + innerRadius + strokeWidth + ScreenUtil.dpToPx(48);

        // The ring and the progress arc sit at the inner radius plus the stroke width, 71 dp, just
        // outside the filled circle.
        this.ringRadius = innerRadius + strokeWidth;
        int x1 = centerX - ringRadius;
        int y1 = centerY - ringRadius;
        int x2 = centerX + ringRadius;
        int y2 = centerY + ringRadius;

        this.arcBounds = new RectF(x1, y1, x2, y2);

        this.bgPaint = new Paint();
        bgPaint.setColor(HSingApplication.getInstance().getResources().getColor(R.color.light_orange2));
        bgPaint.setAntiAlias(true);

        this.ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setAntiAlias(true);

        this.progressPaint = new Paint();
        progressPaint.setColor(HSingApplication.getInstance().getResources().getColor(R.color.orange));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setAntiAlias(true);

        this.percentPaint = new Paint();
        percentPaint.setColor(getResources().getColor(R.color.orange));
        percentPaint.setTextSize(ScreenUtil.dpToPxWithContext(getContext(), 36));
        percentPaint.setAntiAlias(true);

        this.tipPaint = new Paint();
        tipPaint.setColor(getResources().getColor(R.color.pure_white));
        tipPaint.setTextSize(ScreenUtil.dpToPxWithContext(getContext(), 14));
        tipPaint.setAntiAlias(true);

        this.percentText = "0%";
        float percentWidth = percentPaint.measureText(percentText);
        percentX = (int) ((ScreenUtil.getScreenWidth() - percentWidth) / 2);
        float textHeight = percentPaint.descent() - percentPaint.ascent();
        // The baseline is placed so the text's box from ascent to descent is centred on centerY.
        percentY = (int) (centerY + textHeight / 2.0F - percentPaint.descent());

        tipTexts = ResourceHelper.getInstance().getStringArray(R.array.downloading_tips);
        float tipWidth = tipPaint.measureText(tipTexts[0]);
        tipX = (int) ((ScreenUtil.getScreenWidth() - tipWidth) / 2);
        textHeight = tipPaint.descent() - tipPaint.ascent();
        // The tip's baseline lies 12 dp plus one text height below the bottom of the ring.
        tipY = (int) (centerY + innerRadius + strokeWidth + ScreenUtil.dpToPxWithContext(getContext(), 12) + textHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawCircle(centerX, centerY, innerRadius, bgPaint);
        canvas.drawCircle(centerX, centerY, ringRadius, ringPaint);
        // -90 degrees starts the arc at the top, and a positive sweep runs clockwise.
        canvas.drawArc(arcBounds, -90, sweepAngle, false, progressPaint);

        canvas.drawText(percentText, percentX, percentY, percentPaint);

        canvas.drawText(tipTexts[tipIndex], tipX, tipY, tipPaint);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initGeometry();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 拦截所有触摸事件
        return true;
    }

    public void setDownloadProgress(int progress) {
        // Maps 0 to 100 onto 0 to 360 degrees in integer arithmetic: 50 gives 180, and 7 gives 126
        // / 5 = 25.
        sweepAngle = progress * 18 / 5;
        percentText = progress + "%";
        float percentWidth = percentPaint.measureText(percentText);
        // Re-centred on every update because the label's width changes with the number of digits.
        percentX = (int) ((ScreenUtil.getScreenWidth() - percentWidth) / 2);
        // postInvalidate lets progress be reported from a background thread.
        postInvalidate();
    }
}
