/*
 * Holds the two views of one layout, an EnterBayWindowView and a WrapSVGAImageView, as final
 * fields that a subclass sets once through the constructor.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.EnterBayWindowView;
import com.quavovo.hsing.views.WrapSVGAImageView;

public abstract class EnterBayBinding2 extends ViewDataBinding {
  @NonNull
  public final EnterBayWindowView enterBayView;

  @NonNull
  public final WrapSVGAImageView svgaView;

  /**
   * The SVGA view comes first here, the reverse of the order in which the fields are declared.
   */
  protected EnterBayBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      WrapSVGAImageView svgaView, EnterBayWindowView enterBayView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.svgaView = svgaView;
    this.enterBayView = enterBayView;
  }
}
