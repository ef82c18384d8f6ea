/*
 * Animates a score as a row of rolling digit images followed by a score label. startAnimation
 * sizes the view to the number of digits, creates one DigitColumn per digit, and starts a thread
 * that invalidates every 20 ms while animating is true. onDraw renders into an offscreen buffer:
 * all columns roll from the first frame, the rightmost column may settle first, and each settled
 * column lets its left neighbour settle next. When every column has settled, the listener is
 * called once and the buffer is only copied from then on.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.ScreenUtil;

import java.util.HashMap;

public class ScoreCalView extends View {

    private Paint paint;
    /**
     * Keyed by digit position counted from the left, from 0 to maxIndex.
     */
    private HashMap<Integer, DigitColumn> columns;
    /**
     * Indexed by digit value; the images are loaded by the resource names score_0 to score_9.
     */
    private Bitmap[] digits = new Bitmap[10];
    private int maxIndex;
    private Bitmap buffer;
    private Canvas bufferCanvas;
    private int bufferWidth;
    private int bufferHeight;
    private int viewWidth;
    private int viewHeight;
    /**
     * The refresh thread loops while this is true; only reset clears it, and the thread then
     * recycles the buffer.
     */
    private boolean animating;
    private int score;
    /**
     * Makes sure the listener fires only once per startAnimation.
     */
    private boolean finished;
    private ScoreListener listener;

    public ScoreCalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        columns = new HashMap<>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setTextSize(ScreenUtil.dpToPx(22));
        paint.setColor(HSingApplication.getResColor(R.color.color_ff693e));
        for (int i = 0; i < digits.length; i++) {
            String name = "score_" + i;
            digits[i] = BitmapUtil.decodeResourceWithStreams(getResources(), getResources().getIdentifier
                    (name, "drawable", HSingApplication.getInstance().getPackageName()), null, null);
        }
    }

    public ScoreCalView(Context context) {
        super(context);
        columns = new HashMap<>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setTextSize(ScreenUtil.dpToPx(22));
        paint.setColor(HSingApplication.getResColor(R.color.color_ff693e));
        for (int i = 0; i < digits.length; i++) {
            String name = "score_" + i;
            digits[i] = BitmapUtil.decodeResourceWithStreams(getResources(), getResources().getIdentifier
                    (name, "drawable", HSingApplication.getInstance().getPackageName()), null, null);
        }
    }

    /**
     * Clearing animating ends the refresh thread's loop.
     */
    public void reset() {
        for (int i = 0; i < digits.length; i++) {
            digits[i].recycle();
        }
        columns.clear();
        animating = false;
    }

    public int[] getWH() {
        return new int[]{viewWidth, viewHeight};
    }

    public interface ScoreListener {
        void onFinished();
    }

    public void startAnimation(int score, ScoreListener lis) {
        finished = false;
        this.listener = lis;
        animating = true;
        this.score = score;
        // Example: a score of 85 gives "85" and a maxIndex of 1.
        maxIndex = String.valueOf(score).length() - 1;
        int width1 = (int) paint.measureText(HSingApplication.getResString(R.string.score));
        ViewGroup.LayoutParams params = getLayoutParams();
        // The width is one 21 dp slot per digit plus the measured label width.
        params.width = String.valueOf(score).length() * ScreenUtil.dpToPx(21) + width1;
        setLayoutParams(params);
        int width = ScreenUtil.dpToPx(21);
        for (int i = maxIndex; i >= 0; i--) {
            int value = Integer.valueOf("" + String.valueOf(score).charAt(i));
            // A column's x is its slot from the left; only the rightmost column is started at this
            // point.
            columns.put(i, new DigitColumn(value, i * width));
            if (i == maxIndex) {
                columns.get(i).start3();
            }
        }
        // The thread calls postInvalidate because it runs off the UI thread, giving about 50
        // frames per second.
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (animating) {
                    postInvalidate();
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (buffer != null) {
                    buffer.recycle();
                }
                bufferCanvas = null;//一定要置null
            }
        }.start();
    }

    public class DigitColumn {

        private long startTime;
        private int offset;//偏移
        private int value;//当前的值
        private int digit;//目标的值
        private int x;
        private boolean scrolling;
        private boolean started;

        /**
         * value starts at the target digit and scrolling starts as true, so every column rolls
         * from the first frame; start3 only allows it to stop.
         */
        public DigitColumn(int digit, int x) {
            this.digit = digit;
            this.x = x;
            offset = 0;
            scrolling = true;
            value = digit;
        }

        public boolean draw(Canvas canvas) {
            int height = bufferHeight;
            // A started column stops once at least 250 ms have passed and it next sits exactly on
            // its target digit.
            if (System.currentTimeMillis() - startTime >= 250 && started) {
                if (value % 10 == digit && offset == 0) {
                    scrolling = false;
                }
            }
            // The width keeps the bitmap's aspect ratio when scaled to the buffer height.
            int width = bufferHeight * digits[value % 10].getWidth() / digits[value % 10].getHeight();
            canvas.drawBitmap(digits[value % 10], null, new RectF(x, offset, x + width, offset +
                    height), paint);
            width = bufferHeight * digits[(value + 1) % 10].getWidth() / digits[(value + 1) % 10]
                    .getHeight();
            // The next digit sits one height above the current one, so as offset grows it slides
            // in from the top.
            canvas.drawBitmap(digits[(value + 1) % 10], null, new RectF(x, offset - height, x +
                    width, offset), paint);
            if (scrolling) {
                // The step is height/5. For a height of 60 the offsets run 12, 24, 36, 48, 60; the
                // check below then resets offset to 0 and advances value, giving 5 frames per
                // digit.
                offset += height / 5;
            }
            if (Math.abs(offset - height) < height / 5) {
                offset = 0;
                value++;
            }
            return scrolling;
        }

        /**
         * Only the first call records the time, so the repeated calls onDraw makes every frame do
         * not push back the 250 ms delay.
         */
        public void start3() {
            if (!started) {
                started = true;
                startTime = System.currentTimeMillis();
            }
        }

    }

    /**
     * Caches the measured size for getWH, so it must run after measurement.
     */
    public void updateSize() {
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The buffer is created lazily on the first animating draw with a positive size.
        if (buffer == null && animating) {
            bufferWidth = getMeasuredWidth();
            bufferHeight = getMeasuredHeight();
            if (bufferWidth <= 0 || bufferHeight <= 0) {
                return;
            }
            buffer = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.ARGB_4444);
            bufferCanvas = new Canvas(buffer);
        }
        // Any exception thrown while drawing is swallowed, and that frame is skipped.
        try {
            // After finishing, the last buffer contents are copied without redrawing the columns.
            if (!finished) {
                buffer.eraseColor(Color.TRANSPARENT);
                int length = String.valueOf(score).length();
                int digitWidth = ScreenUtil.dpToPx(21);
                // The label starts just after the digit slots, with its baseline 3 dp above the
                // bottom.
                bufferCanvas.drawText(HSingApplication.getResString(R.string.score), length * digitWidth, bufferHeight
                        - ScreenUtil.dpToPxFloat(3), paint);
                int finishedNum = 0;
                // Going right to left lets a column that settles in this frame start its left
                // neighbour in the same pass.
                for (int i = maxIndex; i >= 0; i--) {
                    DigitColumn c = columns.get(i);
                    boolean b = c.draw(bufferCanvas);
                    if (i - 1 >= 0 && !b) {
                        columns.get(i - 1).start3();
                    }
                    if (!b) {
                        finishedNum++;
                    }
                }
                // All columns have stopped scrolling.
                if (finishedNum == maxIndex + 1) {
                    finished = true;
                    listener.onFinished();
                }
            }
            canvas.drawBitmap(buffer, null, new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), paint);
        } catch (Exception e) {

        }
    }
}
