package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import com.quavovo.hsing.views.HSingTextXView;

/**
 * Binding for item_cherish_function under the names its users read. Each alias holds the same view
 * as the ImageTextBinding field it is set from.
 */
public abstract class ItemCherishFunctionBinding extends ImageTextBinding {
  public final HSingTextXView tvCherishFunction;

  protected ItemCherishFunctionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView Icon, HSingTextXView Text) {
    super(_bindingComponent, _root, _localFieldCount, Icon, Text);
    this.tvCherishFunction = Text;
  }
}
