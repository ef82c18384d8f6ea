/*
 * Holds typed references to the views of an SVGA animation layout: root, content and footer
 * containers, the animation view and three text views. A subclass locates the views and passes
 * them in. The constructor only stores them, so any behaviour comes from the subclass.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.WrapSVGAImageView;

public abstract class SvgaBaseBinding extends ViewDataBinding {
  // views
  @NonNull
  public final ConstraintLayout layoutRoot;
  @NonNull
  public final ConstraintLayout layoutContent;
  @NonNull
  public final ConstraintLayout layoutFooter;
  @NonNull
  public final WrapSVGAImageView svgaImage;
  @NonNull
  public final HSingTextXView tvOne;
  @NonNull
  public final HSingTextXView tvTwo;
  @NonNull
  public final HSingTextXView tvThree;

  protected SvgaBaseBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount, @NonNull ConstraintLayout layoutRoot,
      @NonNull ConstraintLayout layoutContent, @NonNull ConstraintLayout layoutFooter,
      @NonNull WrapSVGAImageView svgaImage, @NonNull HSingTextXView tvOne,
      @NonNull HSingTextXView tvTwo, @NonNull HSingTextXView tvThree) {
    // Passes the binding component, the root view and the count of observed fields up to
    // ViewDataBinding before storing the views.
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutRoot = layoutRoot;
    this.layoutContent = layoutContent;
    this.layoutFooter = layoutFooter;
    this.svgaImage = svgaImage;
    this.tvOne = tvOne;
    this.tvTwo = tvTwo;
    this.tvThree = tvThree;
  }
}
