/*
 * Binds a layout of seven slots to the fields of ListLoadingBaseBinding: a root ConstraintLayout,
 * a mask view, a ScrollView, a title text, a RecyclerView, an empty-state view and a loading view.
 * The static block maps IDs to slots and mapBindings fills the array. The private constructor
 * passes all slots to the superclass, including the root. No variables are bound, so the dirty
 * flag alone tracks pending work.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class SwitchZoneBinding3 extends ListLoadingBaseBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Slots 1 to 6 follow the order in which the IDs are registered here; slot 0 is the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(com.valtemex.hsing.R.id.view_mask_switch_zone, 1);
    sViewsWithIds.put(com.valtemex.hsing.R.id.scroll_view_switch_zone, 2);
    sViewsWithIds.put(com.valtemex.hsing.R.id.tv_list_name, 3);
    sViewsWithIds.put(com.valtemex.hsing.R.id.rv_switch_zone, 4);
    sViewsWithIds.put(com.valtemex.hsing.R.id.no_data_zone, 5);
    sViewsWithIds.put(com.valtemex.hsing.R.id.loading_zone, 6);
  }
  /**
   * Starting with every bit set makes hasPendingBindings true until the first pass.
   */
  private long mDirtyFlags = -1L;

  public SwitchZoneBinding3(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // The count 7 is the root plus the six tagged IDs.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private SwitchZoneBinding3(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Here the root at slot 0 is handed to the superclass, so rootLayout below is an inherited
    // field and can only be read after this call.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (com.quavovo.hsing.views.LoadingDialogView) bindings[6]
        , (com.quavovo.hsing.views.NoDataView2) bindings[5]
        , (androidx.recyclerview.widget.RecyclerView) bindings[4]
        , (android.widget.ScrollView) bindings[2]
        , (com.quavovo.hsing.views.HSingTextXView) bindings[3]
        , (android.view.View) bindings[1]
        );
    this.rootLayout.setTag(null);
    // setRootTag stores this binding on the root view so it can be looked up from the view later.
    setRootTag(root);
    invalidateAll();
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
  public void invalidateAll() {
    synchronized(this) {
        // Any nonzero value marks pending work; requestRebind schedules executeBindings.
        mDirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // The value is ignored and true is returned for any ID.
    return true;
  }
}
