/*
 * Holds layout_live_red_packet's icon and count text directly on ViewDataBinding. The constructor
 * passes only the component, root and local field count to the parent and keeps the two views. No
 * static bind is declared.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;

/**
 * Binding for layout_live_red_packet: the red packet icon and the count shown over it.
 */
public abstract class LayoutLiveRedPacketBinding extends ViewDataBinding {
  public final ImageView redPacketIcon;

  public final HSingTextXView redPacketNum;

  protected LayoutLiveRedPacketBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView redPacketIcon, HSingTextXView redPacketNum) {
    super(_bindingComponent, _root, _localFieldCount);
    this.redPacketIcon = redPacketIcon;
    this.redPacketNum = redPacketNum;
  }
}
