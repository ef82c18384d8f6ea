/*
 * Exposes the six views of the guard star knight item layout (portrait, rank icon, nick layout and
 * three texts) as public final fields. Static bind methods attach a binding to a view inflated
 * from that layout, and the one-argument form uses the default component. The constructor stores
 * each view once.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

public abstract class GuardStarKnightItemBinding extends ViewDataBinding {
  public final HeadPortraitView headPortrait;

  public final ImageView knightRankIcon;

  public final NickLayout nickLayout;

  public final HSingTextXView knightRankLabel;

  public final HSingTextXView knightRankValue;

  public final HSingTextXView guardStarValueTitle;

  protected GuardStarKnightItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HeadPortraitView headPortrait, ImageView knightRankIcon, NickLayout nickLayout,
      HSingTextXView knightRankLabel, HSingTextXView knightRankValue,
      HSingTextXView guardStarValueTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headPortrait = headPortrait;
    this.knightRankIcon = knightRankIcon;
    this.nickLayout = nickLayout;
    this.knightRankLabel = knightRankLabel;
    this.knightRankValue = knightRankValue;
    this.guardStarValueTitle = guardStarValueTitle;
  }

  public static GuardStarKnightItemBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GuardStarKnightItemBinding bind(View view, Object component) {
    return (GuardStarKnightItemBinding)ViewDataBinding.bind(component, view, R.layout.item_guard_star_knight);
  }
}
