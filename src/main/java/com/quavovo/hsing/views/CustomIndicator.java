/*
 * bindViewPager registers a page-change callback on the pager that passes every scroll, selection
 * and scroll-state event to the indicator's own handlers of the same name. It then selects the
 * pager's current page at once.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager2.widget.ViewPager2;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * MagicIndicator that follows a ViewPager2.
 */
public class CustomIndicator extends MagicIndicator {

    public CustomIndicator(Context context) {
        super(context);
    }

    public CustomIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindViewPager(ViewPager2 pager) {
        // Each callback method forwards its arguments unchanged to the MagicIndicator method of
        // the same name.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                CustomIndicator.this.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                CustomIndicator.this.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                CustomIndicator.this.onPageScrollStateChanged(state);
            }
        });
        // The callback reports only later changes, so the current page is selected here to start
        // the indicator in sync.
        onPageSelected(pager.getCurrentItem());
    }
}
