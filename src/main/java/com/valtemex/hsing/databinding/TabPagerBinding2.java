/*
 * Holds a MagicIndicator, a Toolbar and an RTLSupportViewPager as public final fields set once in
 * the constructor, so code using the binding reaches them without view lookups; it binds no data
 * and has no bind method.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.utils.RTLSupportViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;

public abstract class TabPagerBinding2 extends ViewDataBinding {
  public final MagicIndicator magicIndicator;

  public final Toolbar toolbar;

  public final RTLSupportViewPager viewPager;

  protected TabPagerBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      MagicIndicator magicIndicator, Toolbar toolbar, RTLSupportViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.magicIndicator = magicIndicator;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }
}
