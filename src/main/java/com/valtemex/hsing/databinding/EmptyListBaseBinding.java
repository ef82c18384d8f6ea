/*
 * Holds the empty-state view and the list of a simple list layout, plus a second name for each, so
 * code using either naming reaches the same views.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.NoDataView2;

public abstract class EmptyListBaseBinding extends ViewDataBinding {
  // views
  @NonNull
  public final NoDataView2 noDataView;
  @NonNull
  public final RecyclerView rvList;
  public final NoDataView2 noData;
  public final RecyclerView rvGiftRecord;

  protected EmptyListBaseBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount, @NonNull NoDataView2 noDataView, @NonNull RecyclerView rvList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.noDataView = noDataView;
    this.rvList = rvList;
    // These hold the same references as noDataView and rvList, so both names always reach the same
    // two views.
    this.noData = this.noDataView;
    this.rvGiftRecord = this.rvList;
  }
}
