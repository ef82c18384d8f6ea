package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import com.quavovo.hsing.views.HSingTextXView;

/**
 * Binding for layout_item_live_more_func under the name its users read; its views are the fields
 * of LiveMoreFuncBinding.
 */
public abstract class LayoutItemLiveMoreFuncBinding extends LiveMoreFuncBinding {
  protected LayoutItemLiveMoreFuncBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView Icon, ImageView MoreIcon, HSingTextXView Text) {
    super(_bindingComponent, _root, _localFieldCount, Icon, MoreIcon, Text);
  }
}
