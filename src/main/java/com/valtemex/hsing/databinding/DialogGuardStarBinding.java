/*
 * Holds only the root FrameLayout of the guard star dialog and runs the dirty-flag cycle with no
 * bound expressions. mapBindings is asked for one slot and given no id table, so slot 0, the root,
 * is the only view captured. invalidateAll sets the flag and schedules a rebind, and
 * executeBindings only resets it.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds dialog_guard_star, the guard star dialog's layout. No file reads a view of it yet, so only
 * the root, which carries the layout tag, is mapped.
 */
public class DialogGuardStarBinding extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final android.util.SparseIntArray sViewsWithIds = null;

  private final FrameLayout mboundView0;

  private long mDirtyFlags = -1L;

  public DialogGuardStarBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }

  private DialogGuardStarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.mboundView0 = (FrameLayout) bindings[0];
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

  /**
   * Returns true from construction until the scheduled rebind runs executeBindings. The field
   * starts at -1, invalidateAll sets it to 1, and only executeBindings sets it to 0.
   */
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
