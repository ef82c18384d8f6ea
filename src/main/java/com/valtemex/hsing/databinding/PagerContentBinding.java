/*
 * Abstract holder for a View named line and an RTLSupportViewPager. viewPager is assigned from
 * pager after pager is set, so both fields refer to the same pager.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.utils.RTLSupportViewPager;

public abstract class PagerContentBinding extends ViewDataBinding {
  public final View line;

  public final RTLSupportViewPager pager;

  public final RTLSupportViewPager viewPager;

  protected PagerContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View line, RTLSupportViewPager pager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.line = line;
    this.pager = pager;
    this.viewPager = this.pager;
  }
}
