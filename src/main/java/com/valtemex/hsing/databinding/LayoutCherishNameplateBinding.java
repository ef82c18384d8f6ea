/*
 * Adds no fields or aliases of its own. The constructor passes its ten views to
 * SpaceGradientBinding in the same order, so layout_cherish_nameplate's views are reached under
 * the parent's names.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;

import com.quavovo.hsing.views.GradientTextView;
import com.quavovo.hsing.views.HSingTextXView;

/**
 * Binding for layout_cherish_nameplate under the name its users read; its views are the fields of
 * SpaceGradientBinding.
 */
public abstract class LayoutCherishNameplateBinding extends SpaceGradientBinding {
  /**
   * Protected on an abstract class, so only a subclass can build it. No static bind is offered.
   */
  protected LayoutCherishNameplateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Space spaceTop, Space spaceBottom, Space spaceLeft, Space spaceRight, ImageView bgImage,
      ImageView iconImage, GradientTextView gradientText, HSingTextXView titleText,
      View topDivider, View bottomDivider) {
    super(_bindingComponent, _root, _localFieldCount, spaceTop, spaceBottom, spaceLeft,
        spaceRight, bgImage, iconImage, gradientText, titleText, topDivider, bottomDivider);
  }
}
