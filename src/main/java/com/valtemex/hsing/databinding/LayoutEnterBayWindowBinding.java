package com.valtemex.hsing.databinding;

import android.view.View;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.WrapSVGAImageView;

/**
 * Binding for layout_enter_bay_window under the names its users read. Each alias holds the same
 * view as the HeadPortraitItemBinding field it is set from.
 */
public abstract class LayoutEnterBayWindowBinding extends HeadPortraitItemBinding {
  public final HSingTextXView tvEnterBayWindowTips;

  protected LayoutEnterBayWindowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HeadPortraitView headPortrait, WrapSVGAImageView svgaImage, HSingTextXView tvName) {
    super(_bindingComponent, _root, _localFieldCount, headPortrait, svgaImage, tvName);
    this.tvEnterBayWindowTips = tvName;
  }
}
