/*
 * Binds a filter item layout whose one variable, a click listener with id 2, is attached to the
 * ivIcon view at slot 1. setClickListener records the listener, marks bit 0x1 and requests a
 * rebind. invalidateAll, called from the constructor, marks bit 0x2 so the first pass also
 * attaches whatever listener is set. The background, selection mark and name views are only mapped
 * by id and get no bound values.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;

public class FilterItemBinding extends IconTextItemBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  
  private final ConstraintLayout mboundView0;
  
  /**
   * Starts all ones; the constructor's invalidateAll replaces it with 0x2, so hasPendingBindings
   * is true until the first executeBindings.
   */
  private long mDirtyFlags = -1L;
  
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  
  static {
    sViewsWithIds.put(R.id.bg, 2);
    sViewsWithIds.put(R.id.filterSelected, 3);
    sViewsWithIds.put(R.id.name, 4);
  }
  
  public FilterItemBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  
  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean handled;
    // Only id 2 is handled; the cast throws ClassCastException if something other than a listener
    // is passed under that id.
    if (2 == variableId) {
      setClickListener((View.OnClickListener)variable);
      handled = true;
    } else {
      handled = false;
    } 
    return handled;
  }
  
  public void setClickListener(View.OnClickListener clickListener) {
    this.mClickListener = clickListener;
    synchronized (this) {
      this.mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(2);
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
    View.OnClickListener onClickListener = this.mClickListener;
    // Either bit triggers the call, so a listener stored before the first pass is attached then,
    // and a null listener removes any earlier one from ivIcon.
    if ((dirtyFlags & 0x3L) != 0L)
      this.ivIcon.setOnClickListener(onClickListener); 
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
      this.mDirtyFlags = 2L;
    } 
    requestRebind();
  }
  
  private FilterItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (ImageView)bindings[2], (ImageView)bindings[3], (ImageView)bindings[1], (HSingTextXView)bindings[4]);
    this.ivIcon.setTag(null);
    this.mboundView0 = (ConstraintLayout)bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
}
