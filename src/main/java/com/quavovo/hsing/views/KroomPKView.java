/*
 * Draws a two-colour score bar whose split point follows the ratio of two scores, with an animated
 * thumb bitmap sitting on the split. onFinishInflate creates the paint and loads the thumb frames.
 * onMeasure sets the content size and rebuilds shapes and shaders through updateGeometry, and
 * onDraw needs both to have run first. setScores turns the scores into a pixel offset and either
 * sets progress at once or hands it to animateProgress, which moves progress there over one
 * second. While the view is attached, a pooled background loop advances frameIndex and invalidates
 * every 32 ms to cycle the thumb frames.
 */
package com.quavovo.hsing.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.UrlConfig;

public class KroomPKView extends View {
    /**
     * Horizontal inset on each side. width excludes both insets, and onDraw shifts the bar right
     * by one padding.
     */
    private final int padding = ScreenUtil.dpToPx(10);
    private boolean pendingInit = true;
    private int width;
    private int height;
    private Paint paint;
    private int thumbWidth = ScreenUtil.dpToPx(38);
    private int leftValue = 1;
    private int rightValue = 1;
    private int minOffset;
    /**
     * Split position in bar coordinates, from 0 to width. onDraw adds padding back when it places
     * the thumb.
     */
    private int progress;
    /**
     * Thumb animation frames. frameIndex modulo this length picks the one drawn.
     */
    private Bitmap[] frames = new Bitmap[14];
    /**
     * Identity of the live frame loop. Each attach stores a new timestamp, and the loop runs only
     * while the value still matches, so a detach or a later attach ends the earlier loop at its
     * next check.
     */
    private volatile Long frameToken;
    private long frameIndex = 0;
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private RectF barRect = null;
    private RectF highlightRect = null;
    private Rect thumbRect = null;
    private LinearGradient leftGradient = null;
    private LinearGradient rightGradient = null;
    private ValueAnimator progressAnimator;
    private ProgressListener listener;

    public KroomPKView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs on every measure. The bar spans the full content width, is 18dp tall and is vertically
     * centred, and highlightRect covers its top 8dp. thumbRect spans the full height; onDraw sets
     * its left and right. Each gradient has two equal stops, so it fills with one flat colour, and
     * RTL swaps which colour goes on which side.
     */
    private void updateGeometry() {
        int barWidth = width;
        int barHeight = ScreenUtil.dpToPx(18);
        int barTop = (height - barHeight) / 2;

        barRect = new RectF(0, barTop, barWidth, barTop + barHeight);
        highlightRect = new RectF(0, barTop, barWidth, barTop + ScreenUtil.dpToPx(8));
        thumbRect = new Rect(0 - thumbWidth / 2, 0, 0 + thumbWidth / 2, height);

        if (UrlConfig.isRtlLanguage()) {
            //RTL模式，左蓝右红
            leftGradient = new LinearGradient(0, 0, barWidth, 0, new int[]{0xff01b0f1, 0xff01b0f1}, null, Shader.TileMode.CLAMP);
            rightGradient = new LinearGradient(0, 0, barWidth, 0, new int[]{0xffff2c55, 0xffff2c55}, null, Shader.TileMode.CLAMP);
        } else {
            leftGradient = new LinearGradient(0, 0, barWidth, 0, new int[]{0xffff2c55, 0xffff2c55}, null, Shader.TileMode.CLAMP);
            rightGradient = new LinearGradient(0, 0, barWidth, 0, new int[]{0xff01b0f1, 0xff01b0f1}, null, Shader.TileMode.CLAMP);
        }
    }

    private void animateProgress(int progress, int offset) {
        // When retargeting mid-animation, the running animator is cancelled and the new one starts
        // from the current progress instead of the passed start, so the split never jumps back.
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
            progress = this.progress;
        }

        progressAnimator = ValueAnimator.ofInt(progress, offset);
        progressAnimator.setDuration(1000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The listener is not called on this path; only the immediate branch of setScores
                // reports progress.
                KroomPKView.this.progress = (int) valueAnimator.getAnimatedValue();
                postInvalidate();
                valueAnimator.clone();
            }
        });
        progressAnimator.start();
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the target offset when animating and 0 when the value is applied at once.
     */
    public int setScores(int start, int end, boolean needAnimate) {
        // Two zero scores count as a tie: both become 1 and the clamp margin is reset to zero, so
        // the split lands in the middle instead of dividing by zero.
        if (start == 0 && end == 0) {
            minOffset = ScreenUtil.dpToPx(0);
            start = end = 1;
        }

        leftValue = start;
        rightValue = end;

        // Example: width 400 with scores 3 and 1 gives 0.75 and offset 300. In RTL the right
        // score's share is used instead, giving 100.
        float percent = (start * 1.0f) / (start + end);
        int offset = (int) (width * percent);
        if (UrlConfig.isRtlLanguage()) {
            //RTL模式，左蓝右红
            offset = (int) (width * ((end * 1.0f) / (start + end)));
        }

        // Keeps the split at least minOffset from either end. For example, minOffset 20 on width
        // 400 limits it to 20..380.
        if (offset < minOffset) {
            offset = minOffset;
        } else if (offset > width - minOffset) {
            offset = width - minOffset;
        }

        if (needAnimate) {
            int progress = this.progress;
            animateProgress(progress, offset);
        } else {
            this.progress = offset;
            postInvalidate();
            if (listener != null) {
                listener.onProgress(offset);
            }
            return 0;
        }
        return offset;
    }

    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        long token = System.currentTimeMillis();
        frameToken = token;

        // Advance the thumb frame until the view is detached or attached again
        ThreadPoolManager.getInstance().executeLong(() -> {
            // An InterruptedException is printed and the loop keeps going; only a token change
            // stops it.
            while (frameToken == token) {
                try {
                    frameIndex++;
                    postInvalidate();
                    Thread.sleep(32);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        frameToken = -1L;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The layer confines the blend to the bar's vertical band. It is widened by one padding
        // because the following translate shifts the drawing right.
        int layerId = canvas.saveLayer(0, barRect.top, width + padding, barRect.bottom, paint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.translate(padding, 0);

        // 绘制背景
        paint.setShader(null);
        paint.setColor(0xff000000);
        // The black rounded bar plus the square top strip give rounded bottom corners and square
        // top ones. This shape is the mask that the colours are blended into.
        canvas.drawRoundRect(barRect, ScreenUtil.dpToPx(8), ScreenUtil.dpToPx(8), paint);
        canvas.drawRect(highlightRect, paint);

        // 绘制混合色
        paint.setXfermode(xfermode);
        // With SRC_IN, the coloured rectangles keep only the pixels where the black mask is
        // opaque, so they take on the bar's outline.
        float currentProgress = progress;
        // Near either end, the colour split is pinned at half a thumb minus about 2.3dp from the
        // edge, so it stays under the thumb. Example at density 1: thumb 38, width 400 and
        // progress 395 give 395+19+1 > 400, so the split moves to about 383.
        if (currentProgress + thumbWidth / 2 + 1 > width) {
            currentProgress = width - thumbWidth / 2 + ScreenUtil.dpToPx(2.3f);
        } else if (currentProgress - thumbWidth / 2 - 1 < 0) {
            currentProgress = thumbWidth / 2 - ScreenUtil.dpToPx(2.3f);
        }
        // 绘制红蓝色条
        paint.setShader(leftGradient);
        canvas.drawRect(0, barRect.top, currentProgress, barRect.bottom, paint);
        paint.setShader(rightGradient);
        canvas.drawRect(currentProgress, barRect.top, width, barRect.bottom, paint);
        paint.setXfermode(null);
        // Compositing the layer back ends the blend. The thumb is drawn afterwards in untranslated
        // coordinates.
        canvas.restoreToCount(layerId);

        // restoreToCount undid the translate, so padding is added back by hand. The thumb centre
        // is held 16dp in from an end whenever half the thumb would cross it.
        int thumbCenter = progress + padding;
        if (thumbCenter + thumbWidth / 2 > width + padding) {
            thumbCenter = width + padding - ScreenUtil.dpToPx(16);
        } else if (thumbCenter - thumbWidth / 2 < padding) {
            thumbCenter = padding + ScreenUtil.dpToPx(16);
        }

        thumbRect.left = thumbCenter - thumbWidth / 2;
        thumbRect.right = thumbCenter + thumbWidth / 2;
        // The background loop advances frameIndex, so the frame changes about every 32 ms while
        // the view is attached.
        canvas.drawBitmap(frames[(int) (frameIndex % frames.length)], null, thumbRect, paint);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        paint = new Paint();
        paint.setAntiAlias(true);
        minOffset = ScreenUtil.dpToPx(0);

        // Init frames
        for (int i = 0; i < frames.length; i++) {
            // Frames are looked up by drawable name, pk_00000 through pk_00013, one per slot.
            String name = StringFormatter.format("pk_%05d", i);
            frames[i] = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(name, "drawable", getContext().getPackageName()));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Acts only on a width change. The first change applies the stored scores with animation,
        // and every change recentres progress.
        if (width != getMeasuredWidth() - padding * 2) {
            width = getMeasuredWidth() - padding * 2;

            // Initialize
            if (pendingInit) {
                pendingInit = false;
                setScores(leftValue, rightValue, true);
            }

            // Recentres the split on each width change; scores set earlier are not reapplied here.
            progress = width / 2;
        }

        if (height != getMeasuredHeight()) {
            height = getMeasuredHeight();
        }

        updateGeometry();
    }

    /**
     * Receives the clamped offset from setScores when it applies a value without animation.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }

}
