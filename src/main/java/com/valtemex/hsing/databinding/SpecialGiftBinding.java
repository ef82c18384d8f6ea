/*
 * Holds a special gift panel's views: two constraint sections, an SVGA animation view with its
 * title, a name and price row, description, pay, tips and title texts, and a close icon. A
 * subclass finds the views and passes them in, and each is assigned once and exposed as a final
 * field.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.WrapSVGAImageView;

public abstract class SpecialGiftBinding extends ViewDataBinding {
  public final ConstraintLayout clSpecialGift;

  public final ConstraintLayout clSpecialGiftSvga;

  public final ImageView ivSpecialGiftClose;

  public final RelativeLayout rlNamePrice;

  public final WrapSVGAImageView svgaSpecialGift;

  public final HSingTextXView tvSpecialGiftDesc;

  public final HSingTextXView tvSpecialGiftName;

  public final HSingTextXView tvSpecialGiftPay;

  public final HSingTextXView tvSpecialGiftPrice;

  public final HSingTextXView tvSpecialGiftSvgaTitle;

  public final HSingTextXView tvSpecialGiftTips;

  public final HSingTextXView tvSpecialGiftTitle;

  /**
   * The parameters are ordered alphabetically by field name, not by position in the layout, so a
   * subclass must match this order exactly. Swapping two HSingTextXView arguments still compiles
   * but puts the wrong text view in each field.
   */
  protected SpecialGiftBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clSpecialGift, ConstraintLayout clSpecialGiftSvga,
      ImageView ivSpecialGiftClose, RelativeLayout rlNamePrice, WrapSVGAImageView svgaSpecialGift,
      HSingTextXView tvSpecialGiftDesc, HSingTextXView tvSpecialGiftName,
      HSingTextXView tvSpecialGiftPay, HSingTextXView tvSpecialGiftPrice,
      HSingTextXView tvSpecialGiftSvgaTitle, HSingTextXView tvSpecialGiftTips,
      HSingTextXView tvSpecialGiftTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clSpecialGift = clSpecialGift;
    this.clSpecialGiftSvga = clSpecialGiftSvga;
    this.ivSpecialGiftClose = ivSpecialGiftClose;
    this.rlNamePrice = rlNamePrice;
    this.svgaSpecialGift = svgaSpecialGift;
    this.tvSpecialGiftDesc = tvSpecialGiftDesc;
    this.tvSpecialGiftName = tvSpecialGiftName;
    this.tvSpecialGiftPay = tvSpecialGiftPay;
    this.tvSpecialGiftPrice = tvSpecialGiftPrice;
    this.tvSpecialGiftSvgaTitle = tvSpecialGiftSvgaTitle;
    this.tvSpecialGiftTips = tvSpecialGiftTips;
    this.tvSpecialGiftTitle = tvSpecialGiftTitle;
  }
}
