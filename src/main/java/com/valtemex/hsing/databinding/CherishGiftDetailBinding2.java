/*
 * Binds a layout of a ConstraintLayout root, a RecyclerView and a Button into the
 * CherishBuyDialogBinding fields. It holds no variables and no binding expressions, so its bind
 * cycle only tracks one dirty bit. The constructor maps three view slots, clears the root's tag
 * and calls invalidateAll, which sets the bit and asks for a rebind; executeBindings then just
 * clears it.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;

public class CherishGiftDetailBinding2 extends CherishBuyDialogBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  
  private final ConstraintLayout mboundView0;
  
  private long mDirtyFlags = -1L;
  
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  
  static {
    // Slot numbers here are indexes into the array that mapBindings returns, and the private
    // constructor casts index 1 to RecyclerView and index 2 to Button, so the two must stay in
    // step.
    sViewsWithIds.put(R.id.rv_cherish_gift_detail, 1);
    sViewsWithIds.put(R.id.btn_cherish_gift_detail_buy, 2);
  }
  
  public CherishGiftDetailBinding2(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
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
  
  private CherishGiftDetailBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (Button)bindings[2], (RecyclerView)bindings[1]);
    this.mboundView0 = (ConstraintLayout)bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  
  @Override
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }
}
