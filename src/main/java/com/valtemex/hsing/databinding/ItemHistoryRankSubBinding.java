/*
 * Gives the badge, the two texts and the divider of item_history_rank_sub rank-specific aliases
 * over HistoryRankSubBinding, and adds a static bind for a view that is already inflated.
 * avatarView and nickLayout reach the parent without an alias.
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
 * Binding for item_history_rank_sub under the names its users read. Each alias holds the same view
 * as the HistoryRankSubBinding field it is set from.
 */
public abstract class ItemHistoryRankSubBinding extends HistoryRankSubBinding {
  public final ImageView ivHistoryRank;

  public final HSingTextXView tvHistoryRankCharm;

  public final HSingTextXView tvHistoryRankReward;

  public final View viewLineHistoryRank;

  protected ItemHistoryRankSubBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HeadPortraitView avatarView, ImageView badgeView, NickLayout nickLayout,
      HSingTextXView titleText, HSingTextXView timeText, View dividerView) {
    super(_bindingComponent, _root, _localFieldCount, avatarView, badgeView, nickLayout,
        titleText, timeText, dividerView);
    // Aliases follow parameter position, not the parameter names: the view passed as titleText
    // becomes the charm field, and timeText becomes the reward field.
    this.ivHistoryRank = badgeView;
    this.tvHistoryRankCharm = titleText;
    this.tvHistoryRankReward = timeText;
    this.viewLineHistoryRank = dividerView;
  }

  /**
   * The cast is valid only when the binding built for item_history_rank_sub extends this class.
   */
  public static ItemHistoryRankSubBinding bind(View view) {
    return (ItemHistoryRankSubBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view,
        R.layout.item_history_rank_sub);
  }
}
