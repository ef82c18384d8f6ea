package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavovo.hsing.views.HSingTextXView;

/**
 * Binding for item_cherish_gift_detail under the names its users read. Each alias holds the same
 * view as the ItemStatBinding field it is set from.
 */
public abstract class ItemCherishGiftDetailBinding extends ItemStatBinding {
  public final HSingTextXView tvCherishGiftDetailNum;

  public final HSingTextXView tvCherishGiftName;

  public final HSingTextXView tvCherishGiftPrice;

  protected ItemCherishGiftDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, ImageView ivIcon, HSingTextXView tvFirst,
      HSingTextXView tvSecond, HSingTextXView tvThird) {
    super(_bindingComponent, _root, _localFieldCount, rootLayout, ivIcon, tvFirst, tvSecond,
        tvThird);
    this.tvCherishGiftDetailNum = tvFirst;
    this.tvCherishGiftName = tvSecond;
    this.tvCherishGiftPrice = tvThird;
  }
}
