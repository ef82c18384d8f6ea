package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import com.quavovo.hsing.views.HSingTextXView;

/**
 * Binding for layout_item_live_anchor_red_packet under the names its users read. Each alias holds
 * the same view as the RedPacketBaseBinding field it is set from.
 */
public abstract class LayoutItemLiveAnchorRedPacketBinding extends RedPacketBaseBinding {
  public final ImageView icon;

  protected LayoutItemLiveAnchorRedPacketBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HSingTextXView tvTitle, ImageView ivIcon, HSingTextXView tvValue) {
    super(_bindingComponent, _root, _localFieldCount, tvTitle, ivIcon, tvValue);
    this.icon = ivIcon;
  }
}
