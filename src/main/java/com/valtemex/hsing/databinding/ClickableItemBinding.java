/*
 * Base binding for a layout with no named views; it holds only the item object handed to the
 * binding.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ClickableItemBinding extends ViewDataBinding {
  protected Object boundItem;

  protected ClickableItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
