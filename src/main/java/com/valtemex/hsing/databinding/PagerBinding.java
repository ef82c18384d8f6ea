/*
 * Holds a divider view and an RTL-aware view pager of one layout as final fields, set once through
 * the constructor; ToolbarPagerBinding extends it.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.utils.RTLSupportViewPager;

public abstract class PagerBinding extends ViewDataBinding {
  @NonNull
  public final View vDivider;

  @NonNull
  public final RTLSupportViewPager viewPager;

  protected PagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View vDivider, RTLSupportViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.vDivider = vDivider;
    this.viewPager = viewPager;
  }
}
