/*
 * Wraps a layout whose only mapped view is the ConstraintLayout root, passed to SingleRootBinding
 * as layoutRoot. No variables or expressions exist, so the bind cycle only sets and clears one
 * dirty bit. The constructor calls invalidateAll, and executeBindings zeroes the flags, after
 * which hasPendingBindings returns false.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ContainerBinding extends SingleRootBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  
  private long mDirtyFlags = -1L;
  
  /**
   * A null id table means mapBindings fills only slot 0, the root, which matches the count of 1
   * passed in the public constructor.
   */
  private static final SparseIntArray sViewsWithIds = null;
  
  public ContainerBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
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
  
  private ContainerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (ConstraintLayout)bindings[0]);
    this.layoutRoot.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  
  @Override
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }
}
