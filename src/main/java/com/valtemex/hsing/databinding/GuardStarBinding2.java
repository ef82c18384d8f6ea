/*
 * Binds a 13-view layout into LiveRoomHeaderBinding. The id table gives each view a slot, and
 * mapBindings fills the slots from the root. The constructor passes the cast slots to the parent
 * in that parent's parameter order and keeps the root in rootLayout8. Because nothing is bound,
 * the dirty flag only tracks whether the single empty pass has run.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

public class GuardStarBinding2 extends LiveRoomHeaderBinding {
  private static final IncludedLayouts sIncludes = null;

  /**
   * Maps ids to slots 1 to 12, from the question icon through the list views to the loading view;
   * slot 0 is the root.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.iv_guard_star_question, 1);
    sViewsWithIds.put(R.id.cl_guard_top, 2);
    sViewsWithIds.put(R.id.tv_guard_star_title, 3);
    sViewsWithIds.put(R.id.hp_guard_star, 4);
    sViewsWithIds.put(R.id.tv_guard_star_nick, 5);
    sViewsWithIds.put(R.id.cl_guard_bottom, 6);
    sViewsWithIds.put(R.id.tv_guard_star_desc, 7);
    sViewsWithIds.put(R.id.tv_to_be_guard, 8);
    sViewsWithIds.put(R.id.refresh_layout, 9);
    sViewsWithIds.put(R.id.rv_guard, 10);
    sViewsWithIds.put(R.id.no_data_guard, 11);
    sViewsWithIds.put(R.id.loading_guard, 12);
  }

  private final ConstraintLayout rootLayout8;

  public GuardStarBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 13 is the 12 mapped ids plus the root slot.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }
  private GuardStarBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The parent's order decides the argument list, not the slot order. For example, the first
    // argument is bindings[6] (cl_guard_bottom) and the second is bindings[2] (cl_guard_top);
    // swapping them would compile and still put each view in the wrong field.
    super(bindingComponent, root, 0
        , (ConstraintLayout) bindings[6]
        , (ConstraintLayout) bindings[2]
        , (HeadPortraitView) bindings[4]
        , (ImageView) bindings[1]
        , (LoadingDialogView) bindings[12]
        , (NoDataView2) bindings[11]
        , (HSingSwipeRefreshLayout) bindings[9]
        , (RecyclerView) bindings[10]
        , (HSingTextXView) bindings[7]
        , (HSingTextXView) bindings[5]
        , (HSingTextXView) bindings[3]
        , (HSingTextXView) bindings[8]
        );
    // Slot 0, the root, must be a ConstraintLayout; clearing its tag and calling setRootTag tie
    // this binding to it.
    this.rootLayout8 = (ConstraintLayout) bindings[0];
    this.rootLayout8.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Only bit 0 is used; requestRebind is called after the lock is released.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // True until executeBindings resets the flags.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    // No variables exist, so every id is reported as accepted and nothing is stored.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // The pass only clears the flags, so later hasPendingBindings calls return false.
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
}
