/*
 * Aliases the audience fragment's root, tab strip and pager under screen-specific names and adds a
 * bind entry for an inflated fragment_live_room_audience view. All three constructor views get an
 * alias, each final and holding the same object that LiveRoomAudienceBinding receives.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.views.SpaceTabLayout2;
import com.valtemex.hsing.R;

/**
 * Binding for fragment_live_room_audience under the names its users read. Each alias holds the
 * same view as the LiveRoomAudienceBinding field it is set from.
 */
public abstract class FragmentLiveRoomAudienceBinding extends LiveRoomAudienceBinding {
  public final SpaceTabLayout2 spaceTabLiveAudience;

  public final RTLSupportViewPager vpLiveAudience;

  public final ConstraintLayout clLiveAudience;

  protected FragmentLiveRoomAudienceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, SpaceTabLayout2 tabLayout, RTLSupportViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount, rootLayout, tabLayout, viewPager);
    // The super call takes root, tabs, pager, but the aliases are assigned tabs, pager, root. The
    // assignment order has no effect because each line reads only its own parameter.
    this.spaceTabLiveAudience = tabLayout;
    this.vpLiveAudience = viewPager;
    this.clLiveAudience = rootLayout;
  }

  public static FragmentLiveRoomAudienceBinding bind(View view) {
    return (FragmentLiveRoomAudienceBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view,
        R.layout.fragment_live_room_audience);
  }
}
