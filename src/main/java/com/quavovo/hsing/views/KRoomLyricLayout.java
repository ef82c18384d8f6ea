/*
 * Lyric panel that the user can drag around the screen. On attach it takes its parent's
 * RelativeLayout params, sets its width to the screen width minus twice edgeMargin, and starts one
 * edgeMargin from the start edge. Each move shifts the margins by the finger's raw-coordinate
 * delta. The start margin stays between 0 and twice edgeMargin, and the panel stays within the
 * screen height.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;

/**
 * 歌词布局
 */
public class KRoomLyricLayout extends RelativeLayout {

    /**
     * Computed once, when the class loads.
     */
    private static final int edgeMargin = ScreenUtil.dpToPx(10);
    /**
     * Last raw touch point, so each MOVE applies only the change since the previous event.
     */
    int lastRawX = 0;
    int lastRawY = 0;
    private RelativeLayout.LayoutParams layoutParams;

    public KRoomLyricLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateLayoutWidth() {
        // The cast needs a RelativeLayout parent. The same params object is then edited in place
        // during drags.
        layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.width = ScreenUtil.getScreenWidth() - (edgeMargin * 2);
        layoutParams.setMarginStart(edgeMargin);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateLayoutWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                //移动中动态设置位置
                int newRawX = (int) event.getRawX();
                int newRawY = (int) event.getRawY();
                int dRawX = lastRawX - newRawX;
                int dRawY = lastRawY - newRawY;
                // In right-to-left layouts margin-start is measured from the right edge, so a
                // rightward finger move must shrink it rather than grow it.
                int direction = UrlConfig.isRtlLanguage() ? -1 : 1;
                layoutParams.setMarginStart(layoutParams.getMarginStart() - (dRawX * direction));
                layoutParams.topMargin -= dRawY;

                // Horizontal travel is limited to edgeMargin either way: with edgeMargin at 30 px,
                // the start margin stays within 0 to 60 px.
                if (layoutParams.getMarginStart() <= 0) {
                    layoutParams.setMarginStart(0);
                }
                if (layoutParams.getMarginStart() >= (edgeMargin * 2)) {
                    layoutParams.setMarginStart((edgeMargin * 2));
                }
                if (layoutParams.topMargin <= 0) {
                    layoutParams.topMargin = 0;
                }
                // Keeps the bottom edge on screen: with a screen height of 2000 and a view height
                // of 300, the top margin is capped at 1700.
                if (layoutParams.topMargin + getHeight() >= ScreenUtil.getScreenHeight()) {
                    layoutParams.topMargin = ScreenUtil.getScreenHeight() - getHeight();
                }
                setLayoutParams(layoutParams);
                lastRawX = newRawX;
                lastRawY = newRawY;
                break;
        }
        // Consumes every event, including DOWN, so the following MOVE events keep arriving here.
        return true;
    }
}
