package com.valtemex.hsing.databinding;

import android.view.View;

import com.quavovo.hsing.room.live.views.LiveOnlineAwardView;
import com.quavovo.hsing.views.HSingTextXView;

/**
 * Binding for layout_item_live_activity_online_award under the name its users read; its views are
 * the fields of LiveOnlineAwardBinding.
 */
public abstract class LayoutItemLiveActivityOnlineAwardBinding extends LiveOnlineAwardBinding {
  protected LayoutItemLiveActivityOnlineAwardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LiveOnlineAwardView onlineAwardView, HSingTextXView awardText) {
    super(_bindingComponent, _root, _localFieldCount, onlineAwardView, awardText);
  }
}
