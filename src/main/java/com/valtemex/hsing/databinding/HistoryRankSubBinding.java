/*
 * Holds a rank row's avatar, badge, nick layout, two texts and a divider. It also offers static
 * helpers that attach this binding type to a view that already exists for the
 * item_history_rank_sub layout.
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

public abstract class HistoryRankSubBinding extends ViewDataBinding {
  public final HeadPortraitView avatarView;

  public final ImageView badgeView;

  public final NickLayout nickLayout;

  public final HSingTextXView titleText;

  public final HSingTextXView timeText;

  public final View dividerView;

  protected HistoryRankSubBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HeadPortraitView avatarView, ImageView badgeView, NickLayout nickLayout,
      HSingTextXView titleText, HSingTextXView timeText, View dividerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarView = avatarView;
    this.badgeView = badgeView;
    this.nickLayout = nickLayout;
    this.titleText = titleText;
    this.timeText = timeText;
    this.dividerView = dividerView;
  }

  /**
   * Binds the given existing view instead of inflating a new one, and uses the default
   * DataBindingComponent.
   */
  public static HistoryRankSubBinding inflate(View root) {
    return inflateWithComponent(root, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HistoryRankSubBinding inflateWithComponent(View root,
      Object bindingComponent) {
    // Looks up the binding for the item_history_rank_sub layout on this root. The cast throws
    // ClassCastException if the result is another binding type.
    return (HistoryRankSubBinding)ViewDataBinding.bind(bindingComponent, root, R.layout.item_history_rank_sub);
  }
}
