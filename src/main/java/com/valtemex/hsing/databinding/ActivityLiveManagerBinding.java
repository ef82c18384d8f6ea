/*
 * Maps the live manager layout's views once, at construction, and keeps the data-binding
 * dirty-flag cycle even though no expression is bound. mapBindings is asked for three slots: the
 * root in slot 0 and the two views found by id in slots 1 and 2. The rebind that invalidateAll
 * schedules only clears the flag.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;

/**
 * Binds activity_live_manager, the room manager list: the list and the text shown when it is empty,
 * both found by id.
 */
public class ActivityLiveManagerBinding extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to its slot index, and mapBindings puts the view with that id into the
   * bindings array at that index.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.rv_live_manager, 1);
    sViewsWithIds.put(R.id.tv_empty_manager, 2);
  }

  public final RecyclerView rvLiveManager;

  public final TextView tvEmptyManager;

  private final ConstraintLayout mboundView0;

  private long mDirtyFlags = -1L;

  public ActivityLiveManagerBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private ActivityLiveManagerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.rvLiveManager = (RecyclerView) bindings[1];
    this.tvEmptyManager = (TextView) bindings[2];
    this.mboundView0 = (ConstraintLayout) bindings[0];
    // Clears the layout marker tag that was read during mapping. setRootTag then stores this
    // binding on the root under its own key.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Returns true for any id without storing the value, because this binding keeps no variables.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
