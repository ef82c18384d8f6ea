/*
 * Toggles between an empty-state image and a content icon from one Boolean variable, showEmpty, on
 * a layout that also holds a RecyclerView and a Barrier. setShowEmpty stores the value, sets dirty
 * bit 0x1, notifies property 7 and requests a rebind, while invalidateAll sets bit 0x2.
 * executeBindings reacts to either bit by computing both visibilities from the unboxed value and
 * applies them to the two views in the same step.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;

public class DynamicConfigBinding extends RecyclerBarrierBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  
  private final ConstraintLayout mboundView0;
  
  private long mDirtyFlags = -1L;
  
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  
  static {
    sViewsWithIds.put(R.id.recyclerview, 3);
    sViewsWithIds.put(R.id.dynamic_config_icon, 4);
    sViewsWithIds.put(R.id.barrier, 5);
  }
  
  public DynamicConfigBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  
  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean handled;
    // Id 7 is the only variable accepted; any other id returns false and leaves the binding
    // unchanged.
    if (7 == variableId) {
      setShowEmpty((Boolean)variable);
      handled = true;
    } else {
      handled = false;
    } 
    return handled;
  }
  
  @Override
  public void setShowEmpty(Boolean showEmpty) {
    this.mShowEmpty = showEmpty;
    synchronized (this) {
      this.mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(7);
    super.requestRebind();
  }
  
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = this.mDirtyFlags;
      this.mDirtyFlags = 0L;
    } 
    Boolean showEmpty = this.mShowEmpty;
    long showEmptyDirty = dirtyFlags & 0x3L;
    int contentVisibility = 0;
    int iconVisibility;
    if (showEmptyDirty != 0L) {
      // safeUnbox turns a null showEmpty into false, so an unset value shows the content icon and
      // hides ivEmpty.
      boolean empty = ViewDataBinding.safeUnbox(showEmpty);
      if (showEmptyDirty != 0L) {
        // Marks which visibility branch was taken.
        long branchFlags;
        long visibilityFlags;
        if (empty) {
          branchFlags = dirtyFlags | 0x8L;
          visibilityFlags = 32L;
        } else {
          branchFlags = dirtyFlags | 0x4L;
          visibilityFlags = 16L;
        } 
        dirtyFlags = branchFlags | visibilityFlags;
      } 
      // Worked case: showEmpty true gives ivEmpty VISIBLE (0) and ivContentIcon GONE (8); false
      // gives ivEmpty GONE and ivContentIcon VISIBLE. The local contentVisibility is reused, first
      // as the icon's value and then as ivEmpty's.
      int emptyVisibility = empty ? 0 : 8;
      if (empty)
        contentVisibility = 8; 
      iconVisibility = contentVisibility;
      contentVisibility = emptyVisibility;
    } else {
      // Neither bit is set on this path, so these values are not applied; the check below skips
      // both setVisibility calls.
      iconVisibility = 0;
    } 
    if ((dirtyFlags & 0x3L) != 0L) {
      this.ivEmpty.setVisibility(contentVisibility);
      this.ivContentIcon.setVisibility(iconVisibility);
    } 
  }
  
  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (this.mDirtyFlags != 0L)
        return true; 
      return false;
    } 
  }
  
  @Override
  public void invalidateAll() {
    synchronized (this) {
      this.mDirtyFlags = 2L;
    } 
    requestRebind();
  }
  
  private DynamicConfigBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (Barrier)bindings[5], (ImageView)bindings[4], (ImageView)bindings[1], (RecyclerView)bindings[3], (ImageView)bindings[2]);
    this.ivEmpty.setTag(null);
    this.mboundView0 = (ConstraintLayout)bindings[0];
    this.mboundView0.setTag(null);
    this.ivContentIcon.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
}
