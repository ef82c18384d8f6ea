/*
 * Maps a swipe-refresh layout holding a RecyclerView, a no-data view and a loading view into the
 * LiveRoomRecommendBinding fields, with the HSingSwipeRefreshLayout itself as the root in slot 0.
 * It has no variables or expressions. The constructor clears the root's tag, ties the binding to
 * it and calls invalidateAll, and executeBindings only zeroes the dirty flags, so
 * hasPendingBindings turns false.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

public class RecyclerRefreshBinding extends LiveRoomRecommendBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  
  private long mDirtyFlags = -1L;
  
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  
  static {
    // Slots 1 to 3 here must match the casts in the private constructor, and the count of 4 passed
    // to mapBindings covers them plus the root.
    sViewsWithIds.put(R.id.recycler_view, 1);
    sViewsWithIds.put(R.id.no_data_view, 2);
    sViewsWithIds.put(R.id.loading_view, 3);
  }
  
  public RecyclerRefreshBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      this.mDirtyFlags = 0L;
      return;
    } 
  }
  
  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      boolean pending;
      if (this.mDirtyFlags != 0L) {
        pending = true;
      } else {
        pending = false;
      } 
      return pending;
    } 
  }
  
  @Override
  public void invalidateAll() {
    synchronized (this) {
      this.mDirtyFlags = 1L;
    } 
    requestRebind();
  }
  
  private RecyclerRefreshBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (LoadingDialogView)bindings[3], (NoDataView2)bindings[2], (RecyclerView)bindings[1], (HSingSwipeRefreshLayout)bindings[0]);
    this.refreshLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  
  @Override
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }
}
