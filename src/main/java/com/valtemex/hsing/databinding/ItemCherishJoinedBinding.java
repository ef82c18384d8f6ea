/*
 * Gives item_cherish_joined's views a second set of names on top of the CherishJoinedItemBinding
 * fields, and lets callers bind a view that is already inflated. The constructor first passes
 * every view to the parent, then copies selected ones into final aliases. Because the aliases are
 * final, an alias and its parent field point at the same view for the binding's whole life. The
 * static bind goes through the data binding library to build the concrete subclass.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.views.CherishNameplateView;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.ShadowLayout;
import com.valtemex.hsing.R;

/**
 * Binding for item_cherish_joined under the names its users read. Each alias holds the same view
 * as the CherishJoinedItemBinding field it is set from.
 */
public abstract class ItemCherishJoinedBinding extends CherishJoinedItemBinding {
  public final SeekBar cherishLevelProgressBar;

  public final HSingTextXView cherishLevelProgressTv;

  public final ConstraintLayout clCherishJoined;

  public final ShadowLayout shadowCherishJoined;

  public final SwitchButton switchButtonAutoPay;

  public final HSingTextXView tvCherishExpire;

  public final HSingTextXView tvCherishHostNick;

  public final HSingTextXView tvAutoPayRule;

  public final HSingTextXView tvCherishPayDesc;

  public final HSingTextXView tvCherishLevel;

  public final HSingTextXView tvExpireDesc;

  public final HSingTextXView tvAutoPay;

  /**
   * Parameters arrive in the parent constructor's order and are passed through unchanged.
   * nameplateView, layoutAction and avatarView go to the parent but get no alias in this class.
   */
  protected ItemCherishJoinedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SeekBar seekBar, HSingTextXView textName, CherishNameplateView nameplateView,
      ConstraintLayout layoutContent, ConstraintLayout layoutAction, HeadPortraitView avatarView,
      ShadowLayout shadowLayout, SwitchButton switchButton, HSingTextXView textLabel,
      HSingTextXView textCount, HSingTextXView textRank, HSingTextXView textDate,
      HSingTextXView textStatus, HSingTextXView textValue) {
    super(_bindingComponent, _root, _localFieldCount, seekBar, textName, nameplateView,
        layoutContent, layoutAction, avatarView, shadowLayout, switchButton, textLabel, textCount,
        textRank, textDate, textStatus, textValue);
    // Each final alias is fixed here for good. Views are paired by position, not by name: for
    // example, cherishLevelProgressTv takes textName and tvExpireDesc takes textLabel.
    this.cherishLevelProgressBar = seekBar;
    this.cherishLevelProgressTv = textName;
    this.clCherishJoined = layoutContent;
    this.shadowCherishJoined = shadowLayout;
    this.switchButtonAutoPay = switchButton;
    this.tvCherishExpire = textCount;
    this.tvCherishHostNick = textRank;
    this.tvAutoPayRule = textDate;
    this.tvCherishPayDesc = textDate;
    this.tvCherishLevel = textValue;
    this.tvExpireDesc = textLabel;
    this.tvAutoPay = textStatus;
  }

  /**
   * Binds an already-inflated item_cherish_joined view through the default binding component. The
   * cast succeeds only if the binding class the data binding library picks for that layout id
   * extends this one.
   */
  public static ItemCherishJoinedBinding bind(View view) {
    return (ItemCherishJoinedBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view,
        R.layout.item_cherish_joined);
  }
}
