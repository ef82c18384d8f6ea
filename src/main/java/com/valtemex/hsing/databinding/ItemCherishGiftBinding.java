package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavovo.hsing.views.HSingTextXView;

/**
 * Binding for item_cherish_gift under the names its users read. Each alias holds the same view as
 * the CherishGiftBagItemBinding field it is set from.
 */
public abstract class ItemCherishGiftBinding extends CherishGiftBagItemBinding {
  public final Button btnCherishGiftBuy;

  public final HSingTextXView tvCherishGiftBagContent;

  public final HSingTextXView tvCherishGiftBagTitle;

  protected ItemCherishGiftBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buyButton, ConstraintLayout giftBagLayout, HSingTextXView contentText,
      ImageView iconImage, HSingTextXView titleText) {
    super(_bindingComponent, _root, _localFieldCount, buyButton, giftBagLayout, contentText,
        iconImage, titleText);
    this.btnCherishGiftBuy = buyButton;
    this.tvCherishGiftBagContent = contentText;
    this.tvCherishGiftBagTitle = titleText;
  }
}
