/*
 * Binds a 12-view item layout into ItemGuardInBinding. It maps ids to slots, casts them, and
 * passes them to the parent, keeping the root ConstraintLayout in rootLayout9. There are no
 * variables, so binding passes only reset the dirty flag.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;

public class GuardStaresBinding extends ItemGuardInBinding {
  private static final IncludedLayouts sIncludes = null;

  /**
   * Maps ids to slots 1 to 11; slot 0 is the root.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.cl_guard_stares, 1);
    sViewsWithIds.put(R.id.hp_guard_star_1, 2);
    sViewsWithIds.put(R.id.hp_guard_star_2, 3);
    sViewsWithIds.put(R.id.tv_guard_star_guard, 4);
    sViewsWithIds.put(R.id.imageView2, 5);
    sViewsWithIds.put(R.id.imageView3, 6);
    sViewsWithIds.put(R.id.tv_guard_star_value, 7);
    sViewsWithIds.put(R.id.tv_guard_star_value_title, 8);
    sViewsWithIds.put(R.id.tv_guard_star_auth, 9);
    sViewsWithIds.put(R.id.tv_guard_star_expire_time, 10);
    sViewsWithIds.put(R.id.tv_guard_star_name, 11);
  }

  private final ConstraintLayout rootLayout9;

  public GuardStaresBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 12 is the highest slot, 11, plus the root.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }
  private GuardStaresBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 1, cl_guard_stares, is passed first, while the root in slot 0 stays in rootLayout9. The
    // two images from slots 5 and 6 come fourth and fifth, and the texts follow in the parent's
    // order rather than the slot order.
    super(bindingComponent, root, 0
        , (ConstraintLayout) bindings[1]
        , (HeadPortraitView) bindings[2]
        , (HeadPortraitView) bindings[3]
        , (ImageView) bindings[5]
        , (ImageView) bindings[6]
        , (HSingTextXView) bindings[9]
        , (HSingTextXView) bindings[10]
        , (HSingTextXView) bindings[4]
        , (HSingTextXView) bindings[11]
        , (HSingTextXView) bindings[7]
        , (HSingTextXView) bindings[8]
        );
    this.rootLayout9 = (ConstraintLayout) bindings[0];
    // Drops the mapping tag on the root and registers this binding as the root's tag.
    this.rootLayout9.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0 is the only flag; the lock covers just this write.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Nonzero until executeBindings runs.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    // Reports success for any id while holding no variables.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // The pass has nothing to update beyond the flags.
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
}
