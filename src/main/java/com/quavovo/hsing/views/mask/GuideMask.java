/*
 * A full-screen overlay added to the activity's content frame: it darkens everything, erases a
 * circle or rectangle over a target view, and lays an inflated layout on top. Instances come only
 * from GuideMaskBuilder, whose setActivity must run before show or dismiss, and whose setLayout
 * must run before setGuideline and before show when a click view id is set. Each draw recomputes
 * the hole from the on-screen positions of the target and the content frame and moves an optional
 * guideline to the hole's top. show adds the overlay, and a click on the chosen child removes it
 * and calls the dismiss listener.
 */
package com.quavovo.hsing.views.mask;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;

public class GuideMask extends FrameLayout {
    /**
     * Semi-transparent black, used when the builder sets no color.
     */
    private static int defaultMaskColor = Color.parseColor("#B3000000");

    private Activity activity;
    private FrameLayout rootView;
    private int backgroundColor = defaultMaskColor;
    /**
     * The hole in this view's coordinates, recomputed on every draw.
     */
    private RectF highlightRect;
    private View targetView;
    private Rect targetRect;
    private Rect rootRect; // 屏幕的位置信息，用来做坐标系的变换。

    private PorterDuffXfermode clearMode;
    private Paint clearPaint;

    // 用户设置的高亮时可能需要的距离
    private int leftPadding;
    private int rightPadding;
    private int topPadding;
    private int bottomPadding;

    private int shape;

    /**
     * Used only as the circle's radius; rectangles are drawn with square corners.
     */
    private float cornerRadius;

    // 点击后关闭遮罩的 view id
    private int clickViewId;

    private int layoutId;

    private View maskView;

    private DismissListener dismissListener;

    /**
     * A guideline inside the inflated layout, moved on each draw to the top edge of the hole so
     * layout content can be placed next to it.
     */
    private Guideline guideline;


    /**
     * Private, so instances are made only by GuideMaskBuilder.
     */
    private GuideMask(Context context) {
        super(context);
        init();
    }

    private void init() {
        // 允许绘制
        setWillNotDraw(false);

        rootRect = new Rect();
        targetRect = new Rect();

        initPaint();

    }

    private void initPaint() {
        highlightRect = new RectF();

        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        // With the CLEAR mode, drawing with this paint erases the mask pixels, whatever color the
        // paint has.
        clearPaint.setXfermode(clearMode);

        // 使用软件图层，让 CLEAR 混合模式在遮罩上挖空
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Removal is posted to the content frame's queue, so it runs after the current event, such as
     * the click that asked for it, has been handled.
     */
    public void dismiss() {
        rootView.post(new Runnable() {
            @Override
            public void run() {
                rootView.removeView(GuideMask.this);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The whole overlay is filled first; the hole is then erased from it.
        canvas.drawColor(backgroundColor);

        // 绘制要凿空的部分
        if (targetView == null) return;
        targetView.getGlobalVisibleRect(targetRect);
        rootView.getGlobalVisibleRect(rootRect);
        int rootTop = rootRect.top;
        // Left and right use screen coordinates as they are; top and bottom subtract the content
        // frame's top, since this view fills that frame. A target top of 500 on screen, a frame
        // top of 80 and a top padding of 10 give a hole top of 410.
        highlightRect.left = targetRect.left - leftPadding;
        highlightRect.right = targetRect.right + rightPadding;
        highlightRect.top = targetRect.top - topPadding - rootTop;
        highlightRect.bottom = targetRect.bottom + bottomPadding - rootTop;

        // 1 为圆形，其余为矩形
        if (shape == 1) {
            canvas.drawCircle(highlightRect.centerX(),
                    highlightRect.centerY(),
                    cornerRadius,
                    clearPaint);

            if (this.guideline != null) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
                // The guideline goes to the top of the circle: center 600 and radius 100 put it at
                // 500.
                layoutParams.guideBegin = (int) (highlightRect.centerY() - cornerRadius);
                guideline.setLayoutParams(layoutParams);
            }

        } else {
            canvas.drawRect(highlightRect, clearPaint);

            if (this.guideline != null) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
                layoutParams.guideBegin = (int) highlightRect.top;
                guideline.setLayoutParams(layoutParams);
            }

        }

    }

    /**
     * Returns the mask for chaining; GuideMaskQueue uses it to chain masks.
     */
    public GuideMask setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * Adding the overlay is posted, but the click listener is attached at once, so the click view
     * must already be in the inflated layout.
     */
    public void show() {

        rootView.post(new Runnable() {
            @Override
            public void run() {
                rootView.addView(GuideMask.this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        });

        if (clickViewId != 0) {
            // 设置点击事件
            maskView.findViewById(clickViewId).setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // Removal runs first, then the listener, which in GuideMaskQueue shows the
                    // next mask.
                    dismiss();
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Wraps one mask from construction; build returns that same instance.
     */
    public static class GuideMaskBuilder {
        private GuideMask mask;

        public GuideMaskBuilder(Context context) {
            this.mask = new GuideMask(context);
        }

        public GuideMask build() {
            return mask;
        }

        public GuideMaskBuilder setBackgroundColor(int backgroundColor) {
            mask.backgroundColor = backgroundColor;
            return this;
        }

        public GuideMaskBuilder setCornerRadius(float radius) {
            mask.cornerRadius = radius;
            return this;
        }

        public GuideMaskBuilder setGuideline(int id) {
            // Searches the inflated layout, so setLayout must be called first.
            mask.guideline = mask.maskView.findViewById(id);
            return this;
        }

        public GuideMaskBuilder setActivity(Activity activity) {
            mask.activity = activity;
            // The activity's content frame, which the overlay is added to at full size.
            mask.rootView = activity.findViewById(android.R.id.content);
            return this;
        }

        public GuideMaskBuilder setClickViewId(int clickView) {
            mask.clickViewId = clickView;
            return this;
        }

        public GuideMaskBuilder setLayout(int pLayout) {
            mask.layoutId = pLayout;
            // With attach set to true, inflate returns the parent, so maskView is the mask itself;
            // its touch listener then consumes every touch, and nothing under the overlay receives
            // one.
            mask.maskView = LayoutInflater.from(HSingApplication.getInstance()).inflate(mask.layoutId, mask, true);
            mask.maskView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            return this;
        }

        /**
         * 1 draws a circle; any other value draws a rectangle.
         */
        public GuideMaskBuilder setShape(int circle) {
            mask.shape = circle;
            return this;
        }

        public GuideMaskBuilder setTarget(View view) {
            mask.targetView = view;
            return this;
        }
    }
}
