/*
 * Holds references to a background image, a tab indicator and a pager view. The constructor sets
 * them once for a subclass to supply.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.duolingo.open.rtlviewpager.RtlViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;

public abstract class BannerPagerBinding extends ViewDataBinding {
  public final ImageView backgroundImage;

  public final MagicIndicator tabIndicator;

  public final RtlViewPager viewPager;

  public final MagicIndicator tabLayout;

  protected BannerPagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backgroundImage, MagicIndicator tabIndicator, RtlViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backgroundImage = backgroundImage;
    this.tabIndicator = tabIndicator;
    this.viewPager = viewPager;
    // tabLayout names the same indicator object as tabIndicator, so either field reaches the one
    // view.
    this.tabLayout = this.tabIndicator;
  }
}
