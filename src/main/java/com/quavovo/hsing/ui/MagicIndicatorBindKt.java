/*
 * Ties a MagicIndicator to a ViewPager2 by registering a page change callback that forwards scroll
 * state, scroll offset and page selection to the indicator's methods of the same name. The
 * callback is never unregistered, so calling setupViewPager twice on one pager forwards every
 * event twice.
 */
package com.quavovo.hsing.ui;

import androidx.viewpager2.widget.ViewPager2;

import kotlin.jvm.internal.Intrinsics;

import net.lucode.hackware.magicindicator.MagicIndicator;

public final class MagicIndicatorBindKt {
  public static final void setupViewPager(final MagicIndicator indicator, ViewPager2 viewpager) {
    Intrinsics.checkNotNullParameter(indicator, "$this$setupViewPager");
    Intrinsics.checkNotNullParameter(viewpager, "viewpager");
    // 将 ViewPager2 的页面回调转发给指示器
    viewpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
      @Override
      public void onPageScrollStateChanged(int state) {
        indicator.onPageScrollStateChanged(state);
      }

      @Override
      public void onPageScrolled(int position, float positionOffset,
                                     int positionOffsetPixels) {
        indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }

      @Override
      public void onPageSelected(int position) {
        indicator.onPageSelected(position);
      }
    });
  }
}
