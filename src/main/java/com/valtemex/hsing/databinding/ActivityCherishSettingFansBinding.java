/*
 * Gives five views of the cherish fans settings screen screen-specific names by storing the same
 * references the superclass constructor receives. No lookup or binding logic runs here: callers
 * pass views that are already inflated, and each alias is final, so it points at one view for the
 * binding's life.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.views.HSingTextXView;

/**
 * Binding for activity_cherish_setting_fans under the names its users read. Each alias holds the
 * same view as the SettingsItemsBinding field it is set from.
 */
public abstract class ActivityCherishSettingFansBinding extends SettingsItemsBinding {
  public final ConstraintLayout clCherishAutoPay;

  public final ConstraintLayout clCherishHandbook;

  public final SwitchButton switchButtonAutoPay;

  public final HSingTextXView tvCherishExpireTime;

  public final HSingTextXView tvCherishExpireTips;

  protected ActivityCherishSettingFansBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, ConstraintLayout contentLayout, View dividerTop,
      SwitchButton switchButton, View dividerBottom, HSingTextXView labelOne,
      HSingTextXView labelTwo, HSingTextXView labelThree, HSingTextXView labelFour,
      HSingTextXView labelFive, HSingTextXView labelSix) {
    super(_bindingComponent, _root, _localFieldCount, rootLayout, contentLayout, dividerTop,
        switchButton, dividerBottom, labelOne, labelTwo, labelThree, labelFour, labelFive,
        labelSix);
    // Only five of the eleven view arguments get an alias. The two dividers and the first, second,
    // third and sixth labels are passed on to SettingsItemsBinding and get no name here.
    this.clCherishAutoPay = rootLayout;
    this.clCherishHandbook = contentLayout;
    this.switchButtonAutoPay = switchButton;
    this.tvCherishExpireTime = labelFour;
    this.tvCherishExpireTips = labelFive;
  }
}
