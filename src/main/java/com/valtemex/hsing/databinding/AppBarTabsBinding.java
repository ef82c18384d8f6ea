/*
 * Holds the views of an app bar layout with two lazily inflated stubs and gives each view a second
 * public name. A ViewStubProxy keeps its stub until the stub is inflated.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarTabsBinding extends ViewDataBinding {
  public final AppBarLayout appBar;

  public final ViewStubProxy leftTab;

  public final ViewStubProxy rightTab;

  public final AppBarLayout appbar;

  public final ViewStubProxy sound;

  public final ViewStubProxy volume;

  protected AppBarTabsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, ViewStubProxy leftTab, ViewStubProxy rightTab) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.leftTab = leftTab;
    this.rightTab = rightTab;
    // appbar, sound and volume are the same objects as appBar, leftTab and rightTab, so code using
    // either name acts on one view.
    this.appbar = this.appBar;
    this.sound = this.leftTab;
    this.volume = this.rightTab;
  }
}
