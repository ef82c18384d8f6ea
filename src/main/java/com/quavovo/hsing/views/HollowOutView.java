/*
 * Draws a translucent dark overlay over the whole view with a rounded-rectangle hole cut through
 * it, as a mask that highlights one area. The view starts hidden and becomes visible when
 * setHoleRect gives the hole. A touch that begins inside the hole notifies the callback and is not
 * consumed, so views beneath can get it; every other touch is consumed.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;

public final class HollowOutView extends View {
    private final Paint paint = new Paint();
    private RectF holeRect;
    private float cornerRadius;
    private Callback callback;
    private final PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    public interface Callback {
        void onHoleClick();
    }

    public HollowOutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public final void setHoleRect(float left, float top, float right, float bottom, float radius) {
        // In right-to-left layouts the rectangle is mirrored across the screen width. With a 1080
        // px screen, left 100 and right 300 become 780 and 980. The hole uses screen coordinates,
        // matching the raw touch coordinates in onTouchEvent.
        if(UrlConfig.isRtlLanguage()) {
            holeRect = new RectF(ScreenUtil.getScreenWidth() - right, top, ScreenUtil.getScreenWidth() - left, bottom);
        } else {
            holeRect = new RectF(left, top, right, bottom);
        }
        this.cornerRadius = radius;
        this.invalidate();
        show();
    }

    public final void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An offscreen layer is needed so CLEAR erases only the overlay drawn into it, not the
        // window content beneath.
        int saveCount = canvas.saveLayer(0.F, 0.F,
                (float)this.getMeasuredWidth(), (float)this.getMeasuredHeight(), (Paint)null, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(HSingApplication.getResColor(R.color.black_60));
        paint.setXfermode(clearMode);
        RectF rect = this.holeRect;
        if(rect != null) {
            canvas.drawRoundRect(rect, this.cornerRadius, this.cornerRadius, paint);
        }


        // The paint is shared between draws, so the mode is reset before the layer is composited
        // back.
        paint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Only ACTION_DOWN is hit-tested, with strict bounds, so touches exactly on an edge count
        // as outside. Returning false for a hole touch leaves the whole gesture to views below,
        // while true everywhere else blocks them.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float touchX = event.getRawX();
            float touchY = event.getRawY();
            RectF rect = this.holeRect;
            if (rect != null && touchX > rect.left && touchX < rect.right && touchY > rect.top && touchY < rect.bottom) {
                if (callback != null) {
                    callback.onHoleClick();
                }
                return false;
            }
        }

        return true;
    }

    public void setCallback(@NonNull Callback callback) {
        this.callback = callback;
    }
}
