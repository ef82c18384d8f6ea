package com.valtemex.hsing.databinding;

import android.view.View;

import com.quavovo.hsing.views.EnterBayWindowView;
import com.quavovo.hsing.views.WrapSVGAImageView;

/**
 * Binding for enter_bay_window_and_car_super under the name its users read; its views are the
 * fields of LiveAnimBinding3.
 */
public abstract class EnterBaySuperBinding extends LiveAnimBinding3 {
  protected EnterBaySuperBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WrapSVGAImageView svgaView, EnterBayWindowView enterBayWindow) {
    super(_bindingComponent, _root, _localFieldCount, svgaView, enterBayWindow);
  }
}
