/*
 * Binds a three-slot layout to the two fields of PagerBinding: a root ConstraintLayout holding a
 * toolbar view and an RTL-aware pager. The static table maps the two IDs to slots 1 and 2, and
 * mapBindings fills the array. The private constructor passes the toolbar as vDivider and the
 * pager as viewPager, while keeping the root itself. No data is bound, so each pass only clears
 * the dirty flag.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ToolbarPagerBinding extends PagerBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(com.valtemex.hsing.R.id.tool_bar, 1);
    sViewsWithIds.put(com.valtemex.hsing.R.id.viewPager, 2);
  }
  private long mDirtyFlags = -1L;
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  public ToolbarPagerBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // The count 3 is the root plus tool_bar and viewPager.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private ToolbarPagerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 1 (tool_bar) fills PagerBinding's vDivider parameter and slot 2 fills viewPager.
    super(bindingComponent, root, 0
        , (android.view.View) bindings[1]
        , (com.quavovo.hsing.utils.RTLSupportViewPager) bindings[2]
        );
    // The root is not passed up, so this class keeps its own reference to it.
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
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
        // Setting the flag makes hasPendingBindings true until executeBindings resets it to 0.
        mDirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }
}
