/*
 * Draws a trail of small images that drift left from a fixed point and away up or down, for as
 * long as the view is marked flying. Each onDraw call while flying spawns one FlyParticle at
 * (startX, baseY + offsetY). It then draws and steps every live particle and drops those that have
 * left past the top or left edge. setFlying sets the flag and the base line and requests one
 * redraw, while setOffsetY only stores its value for the next spawned particle.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ScreenUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.Random;

public class FlyView extends View{
    private ArrayList<FlyParticle> particles = new ArrayList<>();
    private boolean flying;
    private int baseY;
    private final int startX = ScreenUtil.dpToPx(96.0f);
    private float offsetY;

    public FlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlying(boolean flying, int baseY) {
        this.flying = flying;
        this.baseY = baseY;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Bitmaps are recycled here and the list emptied, so a later onDraw starts with no
        // particles.
        for (FlyParticle particle : particles) {
            particle.release();
        }
        particles.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (flying) {
            // Subtracting 10.8dp, half the 21.6dp bitmap size, centres the new particle on the
            // spawn point instead of putting its top-left corner there.
            FlyParticle particle = new FlyParticle(startX - ScreenUtil.dpToPxFloat(10.8f), baseY + offsetY - ScreenUtil.dpToPxFloat(10.8f));
            particles.add(particle);
        }
        // Finished particles are gathered and removed after the loop because removing from
        // particles while iterating over it would throw ConcurrentModificationException.
        ArrayList<FlyParticle> finishedList = new ArrayList<>();
        for (FlyParticle particle : particles) {
            if (particle.finished) {
                finishedList.add(particle);
            } else {
                particle.draw(canvas);
            }
        }
        particles.removeAll(finishedList);
        finishedList.clear();
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    private class FlyParticle {
        private float x;
        private float y;
        private float speedX;
        private float speedY;
        private Bitmap bitmap;
        private Paint paint;
        public boolean finished;
        private boolean movesUp;
        private int[] drawableIds = {R.drawable.fly_1, R.drawable.fly_2, R.drawable.fly_3, R.drawable.fly_4};

        public FlyParticle(float x, float y) {
            this.x = x;
            this.y = y;
            // Picks one of the four drawables at random; the bound 4 matches the array length.
            int drawableId = drawableIds[new Random().nextInt(4)];
            bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + drawableId, new ImageSize(ScreenUtil.dpToPx(21.6f), ScreenUtil.dpToPx(21.6f)), HSingApplication.defaultDisplayOptions);
            movesUp = new Random().nextBoolean();
            // Upward particles get a horizontal speed of 0.1 to 1.1dp per frame and a vertical
            // speed of 0 to 2dp.
            speedX = ScreenUtil.dpToPxFloat(0.1f) + ScreenUtil.dpToPxFloat(new Random().nextFloat());
            speedY = ScreenUtil.dpToPxFloat(new Random().nextFloat() * 2);
            if (!movesUp) {
                // Downward particles move left faster, 0.1 to 2.1dp, and fall at a fifth of that
                // plus up to 1dp; with speedX at 2dp, speedY lies between 0.4 and 1.4dp.
                speedX = ScreenUtil.dpToPxFloat(0.1f) + ScreenUtil.dpToPxFloat(new Random().nextFloat() * 2);
                speedY = speedX / 5 + ScreenUtil.dpToPxFloat(new Random().nextFloat());
            }
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            finished = false;
        }

        public void release() {
            bitmap.recycle();
            bitmap = null;
        }

        public void draw(Canvas canvas) {
            // A particle ends once it is about one bitmap width past the left or top edge; a
            // downward one can end only through x, which keeps shrinking because speedX is
            // positive.
            if (x < -ScreenUtil.dpToPxFloat(21.67f) || y < -ScreenUtil.dpToPxFloat(21.67f)) {
                finished = true;
                return;
            }
            // After release the bitmap is null, so the particle is skipped without moving or being
            // marked finished.
            if (bitmap == null) {
                return;
            }
            canvas.drawBitmap(bitmap, x, y, paint);
            // The particle is drawn before it moves, so each frame shows the position reached on
            // the previous one; with speedX growing 5% a frame, a start of 1px becomes about
            // 1.63px after ten frames.
            x = x - speedX;
            if (movesUp) {
                y = y - speedY;
            } else {
                y = y + speedY;
            }
            // horizontal drift speeds up each frame
            speedX *= 1.05;
        }
    }
}
