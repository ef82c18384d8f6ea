/*
 * Names the three layouts and three texts of item_guard_type as guard-type fields over
 * SvgaBaseBinding. The SVGA image view is passed through but not aliased, and no static bind is
 * declared.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.WrapSVGAImageView;

/**
 * Binding for item_guard_type under the names its users read. Each alias holds the same view as
 * the SvgaBaseBinding field it is set from.
 */
public abstract class ItemGuardTypeBinding extends SvgaBaseBinding {
  public final ConstraintLayout clGuardType;

  public final ConstraintLayout clGuardTypeCard;

  public final ConstraintLayout clItem;

  public final HSingTextXView tvGuardStarValue;

  public final HSingTextXView tvGuardTypeDesc;

  public final HSingTextXView tvGuardTypeName;

  protected ItemGuardTypeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout layoutRoot, ConstraintLayout layoutContent, ConstraintLayout layoutFooter,
      WrapSVGAImageView svgaImage, HSingTextXView tvOne, HSingTextXView tvTwo,
      HSingTextXView tvThree) {
    super(_bindingComponent, _root, _localFieldCount, layoutRoot, layoutContent, layoutFooter,
        svgaImage, tvOne, tvTwo, tvThree);
    // Assigned in parameter order: layoutRoot, layoutContent and layoutFooter become clGuardType,
    // clGuardTypeCard and clItem. tvOne to tvThree become the star value, the description and the
    // name.
    this.clGuardType = layoutRoot;
    this.clGuardTypeCard = layoutContent;
    this.clItem = layoutFooter;
    this.tvGuardStarValue = tvOne;
    this.tvGuardTypeDesc = tvTwo;
    this.tvGuardTypeName = tvThree;
  }
}
