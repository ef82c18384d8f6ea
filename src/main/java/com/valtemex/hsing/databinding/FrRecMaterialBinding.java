/*
 * Finds the fr_rec_material views by id, hands them to MaterialRecBinding, and keeps only the root
 * privately. mapBindings fills four slots, with the root in slot 0. The superclass receives the
 * views in the order loading image, list, empty text, which is the reverse of their slot numbers.
 * invalidateAll marks the binding dirty and requests a rebind, and executeBindings only clears the
 * flag.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;

/**
 * Binds fr_rec_material. Nothing is bound by expression: the empty text, list and loading image
 * are found by id in slots 1 to 3.
 */
public class FrRecMaterialBinding extends MaterialRecBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  /**
   * Starts at -1 so that every bit is set and hasPendingBindings returns true even before
   * invalidateAll sets the field to 1.
   */
  private long mDirtyFlags = -1L;

  private final ConstraintLayout mboundView0;

  static {
    sViewsWithIds.put(R.id.tv_empty, 1);
    sViewsWithIds.put(R.id.rv, 2);
    sViewsWithIds.put(R.id.loading_iv, 3);
  }

  public FrRecMaterialBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private FrRecMaterialBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each slot index must match sViewsWithIds. Casting a slot to the wrong widget type throws
    // ClassCastException during construction.
    super(bindingComponent, root, 0
        , (ImageView) bindings[3]
        , (RecyclerView) bindings[2]
        , (TextView) bindings[1]
        );
    this.mboundView0 = (ConstraintLayout) bindings[0];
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
