/*
 * Animates one bitmap drifting upward and fading as it rises. update() moves the bounds one step
 * and reports whether the bitmap is still visible. draw() paints with the alpha that update() last
 * computed, so update should run before draw on each frame.
 */
package com.quavovo.hsing.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Random;

public class FloatingBitmap {
    public Bitmap bitmap;

    private Paint paint;
    private RectF bounds;
    private long startTime;
    private int screenWidth, height, padding;
    private float alpha, speedX, speedY;
    private Random random;
    private int direction;

    public boolean update() {
        // A zero direction is chosen once: left with a 1 in 60 chance, otherwise right.
        if (direction == 0) {
            direction = random.nextInt(60) == 0 ? -1 : 1;
        }
        bounds.left += direction * speedX;
        bounds.top -= speedY;
        bounds.right += direction * speedX;
        bounds.bottom -= speedY;

        // While the bounds are narrower than the bitmap, they grow by padding on every side.
        if (bounds.width() < bitmap.getWidth()) {
            bounds.left -= padding;
            bounds.right += padding;
            bounds.top -= padding;
            bounds.bottom += padding;
        }

        if (bounds.left < 0) {
            bounds.right -= bounds.left;
            bounds.left = 0;
            direction = 1;
            speedX = new Random().nextFloat() + 0.5f;
            // height / 255 is integer division: with height 600 it gives 2, so speedY falls
            // between 2.5 and 3.5.
            speedY = height / 255 + new Random().nextFloat() + 0.5f;
        }
        if (bounds.right > screenWidth) {
            bounds.left -= (bounds.right - screenWidth);
            bounds.right = screenWidth;
            direction = -1;
            speedX = new Random().nextFloat() + 0.5f;
            speedY = height / 255 + new Random().nextFloat() + 0.5f;
        }
        // Alpha follows the top edge: top 300 with height 600 gives 127.5, and it reaches 0 at the
        // top of the area.
        alpha = bounds.top * 255f / height;
        if (alpha < 0) {
            alpha = 0;
        }
        // Returns false once the bitmap is fully faded or its top has passed above zero.
        return !(alpha <= 0 || bounds.top < 0);
    }

    public void draw(Canvas canvas) {
        paint.setAlpha((int) alpha);
        canvas.drawBitmap(bitmap, null, bounds, paint);
    }

    public long getStartTime() {
        return startTime;
    }
}
