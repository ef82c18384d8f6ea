/*
 * Holds two image views and a protected click handler field that this class itself neither sets
 * nor reads.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

public abstract class IconPairBinding extends ViewDataBinding {
  public final ImageView iconOne;

  public final ImageView iconTwo;

  protected View.OnClickListener mClickHandler;

  protected IconPairBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconOne, ImageView iconTwo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconOne = iconOne;
    this.iconTwo = iconTwo;
  }
}
