package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import com.quavovo.hsing.views.HSingTextXView;

/**
 * Binding for layout_item_live_load_state under the names its users read. Each alias holds the
 * same view as the LabelIconBinding field it is set from.
 */
public abstract class LayoutItemLiveLoadStateBinding extends LabelIconBinding {
  public final ImageView footerLoadMore;

  public final HSingTextXView footerTip;

  protected LayoutItemLiveLoadStateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconImage, HSingTextXView labelText) {
    super(_bindingComponent, _root, _localFieldCount, iconImage, labelText);
    this.footerLoadMore = iconImage;
    this.footerTip = labelText;
  }
}
