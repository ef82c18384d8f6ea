package com.valtemex.hsing.databinding;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.WrapSVGAImageView;

/**
 * Holds an SVGA animation view, two images and five text views as final fields, plus a bindable
 * click listener. The constructor stores each view by position. setClickListener is left to a
 * concrete subclass, and no getter is declared, so mClickListener is read only from subclasses or
 * this package.
 */
public abstract class SvgaGiftBinding extends ViewDataBinding {

  @NonNull
  public final ImageView imageBadge;

  @NonNull
  public final WrapSVGAImageView svgaView;

  @NonNull
  public final ImageView imageIcon;

  @NonNull
  public final HSingTextXView textOne;

  @NonNull
  public final HSingTextXView textTwo;

  @NonNull
  public final HSingTextXView textThree;

  @NonNull
  public final HSingTextXView textFour;

  @NonNull
  public final HSingTextXView textFive;

  @Bindable
  protected OnClickListener mClickListener;

  /**
   * The five text views share a type, so passing them out of order compiles but swaps textOne
   * through textFive. imageBadge and imageIcon have the same risk.
   */
  protected SvgaGiftBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageBadge, WrapSVGAImageView svgaView, ImageView imageIcon,
      HSingTextXView textOne, HSingTextXView textTwo, HSingTextXView textThree,
      HSingTextXView textFour, HSingTextXView textFive) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageBadge = imageBadge;
    this.svgaView = svgaView;
    this.imageIcon = imageIcon;
    this.textOne = textOne;
    this.textTwo = textTwo;
    this.textThree = textThree;
    this.textFour = textFour;
    this.textFive = textFive;
  }

  public abstract void setClickListener(@Nullable OnClickListener clickListener);
}
