/*
 * Holds two views, an SVGA image view and an enter-bay-window view, as public final fields set
 * once by the constructor; it binds no data and declares no bind method.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.EnterBayWindowView;
import com.quavovo.hsing.views.WrapSVGAImageView;

public abstract class LiveAnimBinding3 extends ViewDataBinding {
  public final WrapSVGAImageView svgaView;

  public final EnterBayWindowView enterBayWindow;

  protected LiveAnimBinding3(Object _bindingComponent, View _root, int _localFieldCount,
      WrapSVGAImageView svgaView, EnterBayWindowView enterBayWindow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.svgaView = svgaView;
    this.enterBayWindow = enterBayWindow;
  }
}
