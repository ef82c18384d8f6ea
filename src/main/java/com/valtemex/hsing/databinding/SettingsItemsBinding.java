/*
 * Holds the views of a settings row: a root and a content constraint layout, top and bottom
 * dividers, a switch button and six text labels. A subclass passes all of them in after lookup,
 * and each is stored once; no variables or bind helpers are declared.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.views.HSingTextXView;

public abstract class SettingsItemsBinding extends ViewDataBinding {
  public final ConstraintLayout rootLayout;

  public final ConstraintLayout contentLayout;

  public final View dividerTop;

  public final SwitchButton switchButton;

  public final View dividerBottom;

  public final HSingTextXView labelOne;

  public final HSingTextXView labelTwo;

  public final HSingTextXView labelThree;

  public final HSingTextXView labelFour;

  public final HSingTextXView labelFive;

  public final HSingTextXView labelSix;

  /**
   * _localFieldCount goes to ViewDataBinding, which sizes its observed-field listener table from
   * it.
   */
  protected SettingsItemsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, ConstraintLayout contentLayout, View dividerTop,
      SwitchButton switchButton, View dividerBottom, HSingTextXView labelOne,
      HSingTextXView labelTwo, HSingTextXView labelThree, HSingTextXView labelFour,
      HSingTextXView labelFive, HSingTextXView labelSix) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.contentLayout = contentLayout;
    this.dividerTop = dividerTop;
    this.switchButton = switchButton;
    this.dividerBottom = dividerBottom;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
    this.labelFive = labelFive;
    this.labelSix = labelSix;
  }
}
