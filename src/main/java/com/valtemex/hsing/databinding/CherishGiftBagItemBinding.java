/*
 * Holds direct references to the views of a gift-bag item layout: a buy button, the enclosing
 * constraint layout, an icon image and two text views. A subclass looks the views up and passes
 * them to the constructor, and the fields never change afterward.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;

public abstract class CherishGiftBagItemBinding extends ViewDataBinding {
  public final Button buyButton;

  public final ConstraintLayout giftBagLayout;

  public final HSingTextXView contentText;

  public final ImageView iconImage;

  public final HSingTextXView titleText;

  /**
   * _localFieldCount goes straight to ViewDataBinding, which sizes its table of observed-field
   * listeners from it.
   */
  protected CherishGiftBagItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buyButton, ConstraintLayout giftBagLayout, HSingTextXView contentText,
      ImageView iconImage, HSingTextXView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buyButton = buyButton;
    this.giftBagLayout = giftBagLayout;
    this.contentText = contentText;
    this.iconImage = iconImage;
    this.titleText = titleText;
  }
}
