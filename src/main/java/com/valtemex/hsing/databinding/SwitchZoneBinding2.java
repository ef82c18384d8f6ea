/*
 * Binds a 5-slot layout into RecyclerLoadingBinding2: a toolbar, a RecyclerView, an empty-state
 * view and a loading view under a ConstraintLayout root. mapBindings fills the slots from the
 * static id table, the constructor passes the four cast children to the parent, and the root is
 * tagged here. No variables exist, so binding passes only reset the dirty flag.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

public class SwitchZoneBinding2 extends RecyclerLoadingBinding2 {
  private static final IncludedLayouts sIncludes = null;

  /**
   * Maps ids to slots 1 to 4; slot 0 is the root.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.tool_bar, 1);
    sViewsWithIds.put(R.id.rv_switch_zone, 2);
    sViewsWithIds.put(R.id.no_data_zone, 3);
    sViewsWithIds.put(R.id.loading_zone, 4);
  }

  private final ConstraintLayout rootLayout;

  public SwitchZoneBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 5 is the four mapped ids plus the root; a missing id leaves its field null.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private SwitchZoneBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The order is loading, empty, list, toolbar, which is the reverse of the slot order. The
    // toolbar is cast only to View, so any view type there passes, while the other three must
    // match their classes.
    super(bindingComponent, root, 0
        , (LoadingDialogView) bindings[4]
        , (NoDataView2) bindings[3]
        , (RecyclerView) bindings[2]
        , (View) bindings[1]
        );
    // The root must be a ConstraintLayout; its tag is cleared and the binding is stored on it
    // before the first invalidateAll.
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0 is the only flag; the lock guards the write, and requestRebind follows after the
        // lock is released.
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
  public boolean setVariable(int variableId, Object variable)  {
    // Accepts any variable id and keeps nothing.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // Clearing the flags is the whole pass, after which hasPendingBindings returns false.
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
}
