/*
 * Pill-shaped RelativeLayout whose left-to-right gradient background is chosen by a star level.
 * After inflation it waits for the first layout with a non-zero height, then rounds an existing
 * GradientDrawable background to half that height. setStar replaces the background with a new
 * gradient: one color pair for each of levels 0 to 4 and a shared pair for any other level.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class StarLayout extends RelativeLayout {
    // 当前星级，-1 表示尚未设置
    private int starLevel = -1;
    public StarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener removes itself only once it sees a non-zero height, so it keeps waiting through
     * zero-height layouts. A height of 41 gives a radius of 20 through integer division.
     */
    private void applyCornerRadius() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getHeight() == 0) {
                    return;
                }
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Drawable background = getBackground();
                if (background != null && background instanceof GradientDrawable) {
                    ((GradientDrawable) background).setCornerRadius(getHeight() / 2);
                }
            }
        });
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        applyCornerRadius();
    }

    public void setStar(int starLevel) {
        // Repeating the current level leaves the background as it is. starLevel starts at -1, so
        // the first call with any other value builds a background.
        if (this.starLevel == starLevel) {
            return;
        }
        this.starLevel = starLevel;
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, null);
        // Uses the height at call time: if this runs before the first layout, getHeight is 0 and
        // the corners come out square.
        drawable.setCornerRadius(getHeight() / 2);
        switch (this.starLevel) {
            case 0:
                drawable.setColors(new int[]{Color.parseColor("#ffc600"), Color.parseColor("#f4e93d")});
                break;
            case 1:
                drawable.setColors(new int[]{Color.parseColor("#8fe95e"), Color.parseColor("#afed5e")});
                break;
            case 2:
                drawable.setColors(new int[]{Color.parseColor("#6dadfd"), Color.parseColor("#9fceff")});
                break;
            case 3:
                drawable.setColors(new int[]{Color.parseColor("#817efe"), Color.parseColor("#a1beff")});
                break;
            case 4:
                drawable.setColors(new int[]{Color.parseColor("#ef519f"), Color.parseColor("#ff84db")});
                break;
            // Negative levels and levels of 5 or more all share this pair.
            default:
                drawable.setColors(new int[]{Color.parseColor("#ff600a"), Color.parseColor("#ffa054")});
                break;
        }
        setBackground(drawable);
    }
}
