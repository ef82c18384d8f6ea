/*
 * Holds a root layout, a tab layout and a pager. It offers static helpers that attach this binding
 * to a view already inflated from fragment_live_room_audience.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.views.SpaceTabLayout2;

public abstract class LiveRoomAudienceBinding extends ViewDataBinding {
  public final ConstraintLayout rootLayout;

  public final SpaceTabLayout2 tabLayout;

  public final RTLSupportViewPager viewPager;

  protected LiveRoomAudienceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, SpaceTabLayout2 tabLayout, RTLSupportViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  /**
   * Uses the default DataBindingComponent. No inflation happens here, so the view must already
   * exist.
   */
  public static LiveRoomAudienceBinding inflate(View root) {
    return inflateWithComponent(root, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LiveRoomAudienceBinding inflateWithComponent(View root,
      Object bindingComponent) {
    // The cast throws ClassCastException if the binding found for this view and layout id is of
    // another type.
    return (LiveRoomAudienceBinding)ViewDataBinding.bind(bindingComponent, root, R.layout.fragment_live_room_audience);
  }
}
