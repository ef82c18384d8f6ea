/*
 * Draws a pill-shaped button: a dark base, a gradient bar covering the progress fraction, and
 * centered text. setProgress passes raw values through easeProgress against maxProgress, so the
 * stored progress is a 0 to 1 fraction. onMeasure sets the corner radius and the gradient that
 * onDraw uses. While the song is null or its download state is 2 and progress is below 1, the text
 * shows a download percentage instead.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;

import java.util.Locale;

/**
 * Rounded progress button with centered text
 *
 */
public class ProgressTextView extends View {
    private Paint fillPaint, textPaint;
    private LinearGradient gradient;

    private Song song;

    // cached view size
    private int viewSize;

    // button corner radius
    private int cornerRadius;

    // text to be displayed
    private String text;
    /**
     * progress holds the eased fraction, not the raw value. maxProgress is the raw upper bound and
     * defaults to 100.
     */
    private float progress, maxProgress;
    private Context context;

    public ProgressTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxProgress = 100;
        progress = 0;
        text = "";
        init(context);
    }

    /**
     * Raw values in the first half map to 0 to 0.7 and the second half to 0.7 to 1, clamped at
     * both ends. With max 100, 25 gives 0.35 and 75 gives 0.85.
     */
    private float easeProgress(float progress) {
        float retVal;
        float ratio = progress / maxProgress;
        if (ratio < 0) {
            retVal = 0;
        } else if (ratio > 1) {
            retVal = 1;
        } else if (ratio < 0.5f) {
            retVal = 0.7f * (ratio / 0.5f);
        } else {
            retVal = 0.7f + ((ratio - 0.5f) / 0.5f) * 0.3f;
        }

        return retVal;
    }

    private void init(Context context) {
        this.context = context;
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(context.getResources().getColor(R.color.pure_white));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ScreenUtil.dpToPx(16));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Returns the eased fraction, not the value passed to setProgress.
     */
    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        fillPaint.setColor(context.getResources().getColor(R.color.black_20));
        RectF rectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, fillPaint);
        // The base is drawn outside the layer, so the CLEAR step below erases only the gradient
        // bar.
        canvas.saveLayer(0, 0, getMeasuredWidth(), getMeasuredHeight(), null,
                Canvas.ALL_SAVE_FLAG);
        fillPaint.setColor(context.getResources().getColor(R.color.orange));
        fillPaint.setShader(gradient);
        rectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, fillPaint);
        // CLEAR removes the bar beyond the progress point. In right-to-left mode the cleared part
        // is on the left, so the fill grows from the right.
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        fillPaint.setShader(null);
        fillPaint.setColor(context.getResources().getColor(R.color.pure_white));
        if (UrlConfig.isRtlLanguage()) {
            canvas.drawRect(new RectF(0, 0, getMeasuredWidth() * (1 - progress), getMeasuredHeight()), fillPaint);
        } else {
            canvas.drawRect(new RectF(getMeasuredWidth() * progress, 0, getMeasuredWidth(), getMeasuredHeight()),
                    fillPaint);
        }
        fillPaint.setXfermode(null);
        canvas.restore();

        String textToDisplay = text;
        if ((song == null || song.getDownloadState() == 2) && progress < 1) {
            // progress 0.42 gives 42 formatted into the string resource, followed by a percent
            // sign.
            textToDisplay = String.format(Locale.US, HSingApplication.getResString(R.string.download_acc_d),
                    (int) (progress * 100))
                    + "%";
        }

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The text is centered vertically on y = cornerRadius, which is half the height when the
        // view is wider than tall.
        float baselineY = (cornerRadius + (-fontMetrics.top - fontMetrics.bottom - fontMetrics.leading) / 2);
        canvas.drawText(textToDisplay, getMeasuredWidth() / 2, baselineY, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth and getHeight still hold the previous layout during measuring. onSizeChanged
        // recomputes the radius from the new size.
        viewSize = Math.min(getWidth(), getHeight());
        cornerRadius = viewSize / 2;
        gradient = new LinearGradient(0, 0, getMeasuredWidth(), 0, new int[] {
                HSingApplication.getResColor(R.color.zhuti_jianbian_start),
                HSingApplication.getResColor(R.color.zhuti_jianbian_end) }, null, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewSize = Math.min(getWidth(), getHeight());
        cornerRadius = viewSize / 2;
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(float progress) {
        // Eases the raw value before storing it, so it must fall within 0 to maxProgress to avoid
        // being clamped.
        this.progress = easeProgress(progress);
        invalidate();
    }

    public void setSong(Song song) {
        // No redraw is triggered, so the song's state only affects the next draw.
        this.song = song;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }
}
