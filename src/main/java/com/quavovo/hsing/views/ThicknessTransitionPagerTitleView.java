/*
 * Pager title that keeps the library's color transition and adds weight: the text turns fake-bold
 * in onEnter and back to normal in onLeave.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Paint;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class ThicknessTransitionPagerTitleView extends ColorTransitionPagerTitleView{
    public ThicknessTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // Set on every enter callback whatever enterPercent is, so the weight switches at the
        // first callback instead of fading in.
        Paint paint = getPaint();
        paint.setFakeBoldText(true);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        Paint paint = getPaint();
        paint.setFakeBoldText(false);
    }
}
