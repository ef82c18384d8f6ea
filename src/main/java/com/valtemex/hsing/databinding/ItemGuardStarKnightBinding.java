/*
 * Adds rank aliases for item_guard_star_knight over GuardStarKnightItemBinding, and a static bind
 * for a view inflated from that layout. The constructor forwards all six views unchanged, then
 * picks three of them as aliases.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;
import com.valtemex.hsing.R;

/**
 * Binding for item_guard_star_knight under the names its users read. Each alias holds the same
 * view as the GuardStarKnightItemBinding field it is set from.
 */
public abstract class ItemGuardStarKnightBinding extends GuardStarKnightItemBinding {
  public final ImageView ivKnightRank;

  public final HSingTextXView tvKnightRank;

  public final HSingTextXView tvKnightRankValue;

  protected ItemGuardStarKnightBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HeadPortraitView headPortrait, ImageView knightRankIcon, NickLayout nickLayout,
      HSingTextXView knightRankLabel, HSingTextXView knightRankValue,
      HSingTextXView guardStarValueTitle) {
    super(_bindingComponent, _root, _localFieldCount, headPortrait, knightRankIcon, nickLayout,
        knightRankLabel, knightRankValue, guardStarValueTitle);
    // The text mapping shifts by one: tvKnightRank takes knightRankValue, and tvKnightRankValue
    // takes guardStarValueTitle. knightRankLabel, headPortrait and nickLayout get no alias.
    this.ivKnightRank = knightRankIcon;
    this.tvKnightRank = knightRankValue;
    this.tvKnightRankValue = guardStarValueTitle;
  }

  /**
   * The layout id decides which concrete binding is built, so the cast holds only when that
   * binding extends this class.
   */
  public static ItemGuardStarKnightBinding bind(View view) {
    return (ItemGuardStarKnightBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view,
        R.layout.item_guard_star_knight);
  }
}
