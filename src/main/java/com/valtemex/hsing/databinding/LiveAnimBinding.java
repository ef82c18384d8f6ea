/*
 * Binds a 3-slot layout into EnterBayBinding, with an SVGA animation view and an enter window
 * under a ConstraintLayout root. mapBindings fills the slots from the ids in the static table. The
 * constructor casts the two child views for the parent and tags the root. Since there are no
 * variables, executeBindings only clears the dirty flag that invalidateAll sets.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.EnterBayWindowView;
import com.quavovo.hsing.views.WrapSVGAImageView;

public class LiveAnimBinding extends EnterBayBinding {
  private static final IncludedLayouts sIncludes = null;

  /**
   * Only two ids are mapped, to slots 1 and 2; slot 0 is the root.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.live_anim_svga_view_high, 1);
    sViewsWithIds.put(R.id.live_enter_bay_window_high, 2);
  }

  private final ConstraintLayout rootLayout;

  public LiveAnimBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 3 is the two mapped ids plus the root slot.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private LiveAnimBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The SVGA view (slot 1) and the enter window (slot 2) reach the parent in slot order; either
    // cast throws if the layout holds another type under that id.
    super(bindingComponent, root, 0
        , (WrapSVGAImageView) bindings[1]
        , (EnterBayWindowView) bindings[2]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    // Drops the mapping tag on the root and stores this binding on it.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0 is the only flag; requestRebind runs outside the lock.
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
    // Every id is accepted and ignored, because the layout has no variables.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // The pass only resets the flags.
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
}
