/*
 * Holds the views of an icon row, an action image, an icon, a name and a point image, plus the
 * click listener that a subclass stores and later applies. The views are fixed at construction.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;

public abstract class IconPointItemBinding extends ViewDataBinding {
  public final ImageView actionImage;

  public final ImageView iconImage;

  public final HSingTextXView nameText;

  public final ImageView pointImage;

  /**
   * Written by IconPointItemBindingImpl.setOnClickListener and read in its executeBindings; null
   * until a listener is supplied.
   */
  protected View.OnClickListener clickListener;

  protected IconPointItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView actionImage, ImageView iconImage, HSingTextXView nameText, ImageView pointImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionImage = actionImage;
    this.iconImage = iconImage;
    this.nameText = nameText;
    this.pointImage = pointImage;
  }

}
