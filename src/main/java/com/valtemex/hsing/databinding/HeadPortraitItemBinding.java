/*
 * Holds typed references to an item's avatar view, an SVGA animation view and a name text, all
 * passed in by a subclass constructor and fixed afterwards.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.WrapSVGAImageView;

public abstract class HeadPortraitItemBinding extends ViewDataBinding {
  public final HeadPortraitView headPortrait;

  public final WrapSVGAImageView svgaImage;

  public final HSingTextXView tvName;

  protected HeadPortraitItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HeadPortraitView headPortrait, WrapSVGAImageView svgaImage, HSingTextXView tvName) {
    // The base class sizes its observable-field listener array from _localFieldCount.
    super(_bindingComponent, _root, _localFieldCount);
    this.headPortrait = headPortrait;
    this.svgaImage = svgaImage;
    this.tvName = tvName;
  }
}
