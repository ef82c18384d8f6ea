/*
 * Holds the five views of item_history_rank directly on ViewDataBinding, with no parent binding in
 * between. It also offers a static bind for a view inflated from that layout. Each field keeps the
 * view given to the constructor under the same name.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;

/**
 * Binding for item_history_rank, one past ranking: its title card with title and date, and the list
 * of ranked users under it.
 */
public abstract class ItemHistoryRankBinding extends ViewDataBinding {
  public final ConstraintLayout rootLayout;

  public final ConstraintLayout backgroundView;

  /**
   * Nothing in this class sets an adapter or a layout manager on this list.
   */
  public final RecyclerView recyclerView;

  public final HSingTextXView tvHistoryRankTime;

  public final HSingTextXView tvHistoryRankTitle;

  protected ItemHistoryRankBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, ConstraintLayout backgroundView, RecyclerView recyclerView,
      HSingTextXView tvHistoryRankTime, HSingTextXView tvHistoryRankTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.backgroundView = backgroundView;
    this.recyclerView = recyclerView;
    this.tvHistoryRankTime = tvHistoryRankTime;
    this.tvHistoryRankTitle = tvHistoryRankTitle;
  }

  /**
   * Passes the default component and this layout id to the data binding library, which builds the
   * concrete subclass. The cast needs that subclass to extend this class.
   */
  public static ItemHistoryRankBinding bind(View view) {
    return (ItemHistoryRankBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view,
        R.layout.item_history_rank);
  }
}
