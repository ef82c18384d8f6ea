package com.quavovo.hsing.ui;

import androidx.viewpager2.widget.ViewPager2;

import n.h0.d.Intrinsics;

import net.lucode.hackware.magicindicator.MagicIndicator;

public final class MagicIndicatorBindKt {
  /**
   * Positions pass through unchanged, so indicator item N must correspond to pager page N.
   */
  public static final void setupViewPager(final MagicIndicator $this$setupViewPager, ViewPager2 viewpager) {
    Intrinsics.e($this$setupViewPager, "$this$setupViewPager");
    Intrinsics.e(viewpager, "viewpager");
    // 将 ViewPager2 的页面回调转发给指示器
    viewpager.g(new ViewPager2.OnPageChangeCallback() {
      @Override
      public void a(int position) {
        $this$setupViewPager.a(position);
      }

      @Override
      public void onPageScrolled(int position, float positionOffset,
                                     int positionOffsetPixels) {
        // positionOffset runs from 0 toward 1 as the next page slides in.
        $this$setupViewPager.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }

      @Override
      public void c(int state) {
        $this$setupViewPager.c(state);
      }
    });
  }
}
