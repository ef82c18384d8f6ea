/*
 * Abstract base that keeps a profile card's root, head portrait, SVGA animation view and two text
 * views in final fields. They are assigned once in the constructor after the ViewDataBinding
 * setup; the class adds no binding logic of its own.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.WrapSVGAImageView;

public abstract class ProfileCardBaseBinding extends ViewDataBinding {
  public final ConstraintLayout rootLayout;

  public final HeadPortraitView headPortrait;

  public final WrapSVGAImageView svgaView;

  public final HSingTextXView titleText;

  public final HSingTextXView contentText;

  protected ProfileCardBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, HeadPortraitView headPortrait, WrapSVGAImageView svgaView,
      HSingTextXView titleText, HSingTextXView contentText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.headPortrait = headPortrait;
    this.svgaView = svgaView;
    this.titleText = titleText;
    this.contentText = contentText;
  }
}
