/*
 * Draws a ten-sector prize wheel and spins it: run() changes rotation in a loop and redraws
 * through postInvalidate, so it can run off the UI thread. setData stores the prizes and starts
 * async image loads. drawWheel paints each prize's icon, count digits and times sign into a cached
 * bitmap, turned 36 degrees per index. onDraw rotates that bitmap. run() reads the stopping,
 * aborted and terminated flags and prizeIndex to end the spin, and hands the chosen prize to the
 * listener on the UI thread.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.valtemex.hsing.R;
import com.quavovo.hsing.model.Prize;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.utils.image.loader.SimpleUrlCallback;


import java.util.ArrayList;
import java.util.HashMap;

public class TurntableView extends View implements Runnable{
    private float centerX, centerY;

    private Bitmap wheelBitmap;
    private int pressedIndex = -1;
    /**
     * Indexed by decimal digit. digitBitmaps decodes each digit lazily and caches it under the
     * same key.
     */
    private int [] digitResIds = {
            R.drawable.x_0,
            R.drawable.x_1,
            R.drawable.x_2,
            R.drawable.x_3,
            R.drawable.x_4,
            R.drawable.x_5,
            R.drawable.x_6,
            R.drawable.x_7,
            R.drawable.x_8,
            R.drawable.x_9
    };

    private Bitmap beanBitmap;
    private Bitmap energyBitmap;
    private Bitmap timesBitmap;
    private SparseArray<Bitmap> digitBitmaps;

    private Paint paint;

    private RectF iconRect;

    private float numberRight, numberBottom;
    private float viewWidth, viewHeight;

    private ArrayList<Prize> prizes;
    /**
     * Keyed by image URL, matching prize.getInfo().getImg().
     */
    private HashMap<String, Bitmap> prizeImages = new HashMap<String, Bitmap>();

    private boolean aborted;    // 被强制停止时在run中线程直接返回
    private boolean stopping;		// 结束时控制大转盘缓慢减速
    private boolean terminated = false;	// 控制线程终止返回

    private TurnFinishListener turnFinishListener;

    /**
     * In degrees. The modulo in run() keeps it in [0, 360) while speed is non-negative.
     */
    private float rotation = 0;
    private int prizeIndex;
    private float angularSpeed;

    public interface TurnFinishListener {
        void onTurnFinished(Prize prize);
    }

    public TurntableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initResources();
    }

    /**
     * Gives the angle of a point about the center, clockwise from the positive x axis because
     * screen y grows downward, in [0, 360). Example: a point up and right at 45 degrees gives atan
     * -45, plus 360, which is 315. A point down and left gives -45 + 180 = 135.
     */
    private float angleOf(float x, float y) {
        float degree = 0f;
        if (x == centerX) {
            degree = y > centerY ? 90 : 270;
        } else {
            degree = (float)((float) Math.atan((y - centerY) / (x - centerX)) * 180 / Math.PI);
            if (x < centerX) {
                degree += 180;
            } else {
                if (y < centerY) degree += 360;
            }
        }

        return degree;
    }

    private void initResources() {
        digitBitmaps = new SparseArray<Bitmap>();
        paint = new Paint();
        paint.setAntiAlias(true);

        iconRect = new RectF();

        beanBitmap = BitmapUtil.decodeResource(getResources(), R.drawable.prize_bean, null);
        energyBitmap = BitmapUtil.decodeResource(getResources(), R.drawable.prize_energy, null);
        timesBitmap = BitmapUtil.decodeResource(getResources(), R.drawable.x_x, null);
    }

    private void drawWheel() {
        Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.turntable_turn);
        // Canvas needs a mutable bitmap, so the decoded background is copied.
        wheelBitmap = background.copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(wheelBitmap);

        int index = 0;
        while (prizes != null && index < prizes.size()) {
            canvas.save();

            // Each prize gets a 36-degree sector, so ten prizes fill the circle. The icon and
            // number are placed 24dp below the top of the unrotated layout.
            canvas.rotate(36 * index, centerX, centerY);
            float foot = 24;
            canvas.translate(0, ScreenUtil.dpToPx(foot));
            Prize prize = prizes.get(index);
            switch (prize.getType()) {
                case 1:
                    canvas.drawBitmap(beanBitmap, null, iconRect, paint);
                    break;

                case 2:
                    canvas.drawBitmap(energyBitmap, null, iconRect, paint);
                    break;

                case 3:
                case 4:
                case 5:
                    // Types 3 to 5 draw the bitmap already loaded for the prize image. A missing
                    // or recycled bitmap draws only the number.
                    Bitmap obj = prizeImages.get(prize.getInfo()
                                    .getImg());
                    if (obj != null && !obj.isRecycled()) {
                        canvas.drawBitmap(obj, null, iconRect, paint);
                    }
                    break;
            }
            String numStr = String.valueOf(prize.getNum());
            RectF[] cposs = new RectF[numStr.length()];
            // Digits are laid out right to left. The last digit's right edge sits at numberRight,
            // and each earlier digit sits just left of the next one on the same baseline. Example:
            // 25 puts '5' at numberRight, then '2' to its left.
            for (int i = numStr.length() - 1; i >= 0 ; i--) {
                Bitmap digitBitmap;
                // Each char must be a digit 0 to 9, so getNum() is expected to be non-negative.
                int number = Integer.valueOf(numStr.charAt(i) + "");
                if (null == digitBitmaps.get(number)) {
                    digitBitmap = BitmapUtil.decodeResource(getResources(), digitResIds[number], null);
                    digitBitmaps.put(number, digitBitmap);
                } else {
                    digitBitmap = digitBitmaps.get(number);
                }
                if (i == numStr.length() - 1) {
                    cposs[i] = new RectF(numberRight - digitBitmap.getWidth(),
                            numberBottom - digitBitmap.getHeight(),
                            numberRight,
                            numberBottom);
                } else {
                    cposs[i] = new RectF(cposs[i + 1].left - digitBitmap.getWidth(),
                            cposs[i + 1].top,
                            cposs[i + 1].left,
                            cposs[i + 1].bottom);
                }

                canvas.drawBitmap(digitBitmap, null, cposs[i], paint);
            }

            // cposs[0] is the leftmost digit; the times sign goes just left of it, bottom-aligned.
            canvas.drawBitmap(timesBitmap, null, new RectF(cposs[0].left - timesBitmap.getWidth(),
                    cposs[0].bottom - timesBitmap.getHeight(),
                    cposs[0].left,
                    cposs[0].bottom
            ), paint);

            canvas.restore();
            index++;
        }
    }

    public void resetRotation() {
        rotation = 0;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until onMeasure has set the size and center.
        if (viewWidth == 0 && viewHeight == 0) return;

        // The wheel bitmap is built when null or recycled. setData calls and image loads clear it
        // so it is rebuilt.
        if (null == wheelBitmap || wheelBitmap.isRecycled()) drawWheel();
        canvas.rotate(rotation, centerX, centerY);
        canvas.drawBitmap(wheelBitmap, 0, 0, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the spec sizes, so centerX is half the width the parent offered.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        // Every prize icon uses the bean bitmap's size, centered at the top of the view. The
        // number is anchored 8dp in from the icon's right and 4dp above its bottom.
        float left = (viewWidth - beanBitmap.getWidth()) / 2;
        iconRect.set(left, 0, beanBitmap.getWidth() + left, beanBitmap.getHeight());
        numberRight = left + beanBitmap.getWidth() - ScreenUtil.dpToPx(8f);
        numberBottom = beanBitmap.getHeight() - ScreenUtil.dpToPx(4f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        // only touches within the wheel radius pick a sector
        if (action == MotionEvent.ACTION_DOWN) {
            // A touch counts only inside a radius of centerX, half the view width.
            if (Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2)) < centerX) {
                pressedIndex = getIndexForAngle(angleOf(x, y));
            } else {
                pressedIndex = -1;
            }
        } else if (action == MotionEvent.ACTION_UP
                && Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2)) < centerX) {
            getIndexForAngle(angleOf(x, y));
        }
        return true;
    }

    @Override
    public void run() {
        long time = System.currentTimeMillis();
        long runTime;

        float bottomRotation = -1;
        while (!terminated && !aborted && (!stopping || (rotation != bottomRotation))) {
            runTime = System.currentTimeMillis();

            rotation += angularSpeed;

            // The cast truncates, so 45.7 counts as 45. A speed under 18 is multiplied by 4 and
            // can overshoot, for example 16 to 64.
            if ((int)rotation % 45 == 0 && angularSpeed < 18) {
                angularSpeed *= 4;
            }

            rotation = rotation % 360;

            if (stopping) {
                // Computed once, on the first stopping frame. Example: prizeIndex 5 gives 180 -
                // 98.79901 = 81.20099.
                if (bottomRotation == -1) bottomRotation = getAngleForIndex(prizeIndex) - 98.79901f;

                if (rotation > bottomRotation || rotation == 0) {
                    long stopTime = runTime;
                    // time is taken when run() starts, not when stopping is set. The snap to
                    // bottomRotation, which ends the loop, needs more than two seconds since the
                    // start and rotation past bottomRotation or at 0.
                    if (stopTime - time > 2 * 1000) {
                        rotation = bottomRotation;
                    }
                }
            }

            try {
                // Aims at 16ms frames. If a step took longer, the argument is negative,
                // Thread.sleep throws IllegalArgumentException, and the catch lets the loop go on
                // without sleeping.
                Thread.sleep(16 - (System.currentTimeMillis() - runTime));
            } catch (Exception e) {
                e.printStackTrace();
            }

            postInvalidate();
        }

        while (!terminated && !aborted && angularSpeed >= 0) {
            runTime = System.currentTimeMillis();

            rotation += angularSpeed;

            // Slows by 0.2 degrees per frame until speed drops below zero. Example: speed 64 runs
            // about 320 more frames, roughly five seconds.
            angularSpeed -= 0.2d;

            rotation = rotation % 360;

            postInvalidate();

            try {
                Thread.sleep(16 - (System.currentTimeMillis() - runTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (aborted) {
            resetRotation();
            return;
        }

        if (null != turnFinishListener) {
            post(new Runnable() {
                @Override
                public void run() {
                    // prizeIndex indexes the prizes list passed to setData.
                    turnFinishListener.onTurnFinished(prizes.get(prizeIndex));
                }
            });
        }
    }

    /**
     * prizes must be non-null, since it is iterated here. Only types 3 to 5 request an image.
     */
    public void setData(ArrayList<Prize> prizes) {
        this.prizes = prizes;
        for (Prize prize : prizes) {
            if (prize.getType() == 3 || prize.getType() == 4 || prize.getType() == 5) {
                ImageRequest.Builder builder = new ImageRequest.Builder();
                builder.url(prize.getInfo()
                        .getImg());
                ImageRequest request = builder.build();

                // Images are requested up front so drawWheel can find them. Each completed load
                // stores the bitmap and rebuilds the wheel.
                ImageLoader.getInstance().loadInto(request, new SimpleUrlCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap, String url) {
                        prizeImages.put(url, bitmap);
                        wheelBitmap = null;
                        invalidate();
                    }
                });
            }
        }
        // Clearing the cached wheel makes the next onDraw rebuild it with the new prizes.
        wheelBitmap = null;
        invalidate();
    }

    public void setOnTurnFinishListener(TurnFinishListener listener) {
        this.turnFinishListener = listener;
    }

    /**
     * Returns 360 - 36 * index for indexes 1 to 9, and 360 rather than 0 for index 0. Any other
     * index gives 36, the same as 9.
     */
    private int getAngleForIndex(int index) {
        if (index == 0) {
            return 360;
        } else if (index == 1) {
            return 324;
        } else if (index == 2) {
            return 288;
        } else if (index == 3) {
            return 252;
        } else if (index == 4) {
            return 216;
        } else if (index == 5) {
            return 180;
        } else if (index == 6) {
            return 144;
        } else if (index == 7) {
            return 108;
        } else if (index == 8) {
            return 72;
        } else {
            return 36;
        }
    }

    /**
     * Maps an angleOf result to a sector in 36-degree bands. Example: 270, straight above the
     * center, gives 0, where drawWheel puts prize 0 at rotation 0. 216 gives 9 and 0 gives 3.
     */
    private int getIndexForAngle(float angle) {
        if (angle >= 324) {
            return 2;
        } else if (angle >= 288) {
            return 1;
        } else if (angle >= 252) {
            return 0;
        } else if (angle >= 216) {
            return 9;
        } else if (angle >= 180) {
            return 8;
        } else if (angle >= 144) {
            return 7;
        } else if (angle >= 108) {
            return 6;
        } else if (angle >= 72) {
            return 5;
        } else if (angle >= 36) {
            return 4;
        } else {
            return 3;
        }
    }
}
