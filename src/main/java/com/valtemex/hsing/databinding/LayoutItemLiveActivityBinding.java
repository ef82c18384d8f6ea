package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import com.quavovo.hsing.views.HSingTextXView;

/**
 * Binding for layout_item_live_activity under the name its users read; its views are the fields of
 * LiveActivityBinding.
 */
public abstract class LayoutItemLiveActivityBinding extends LiveActivityBinding {
  protected LayoutItemLiveActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivBanner, HSingTextXView tvActivityName) {
    super(_bindingComponent, _root, _localFieldCount, ivBanner, tvActivityName);
  }
}
