/*
 * Binds a layout with six slots to the view fields of ProfileCardBaseBinding. The static table
 * maps each view ID to a slot, and mapBindings fills an array with those slots. The private
 * constructor then hands the slots to the superclass and keeps the root itself. No variables or
 * observed fields are bound, so a binding pass only clears the dirty flag.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class CoinRewardBinding extends ProfileCardBaseBinding {

  /**
   * There are no included layouts, so null is passed to mapBindings.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Slot numbers start at 1 because slot 0 holds the root ConstraintLayout. For example,
    // svga_coin_reward lands in slot 5 and is cast to WrapSVGAImageView in the constructor.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(com.valtemex.hsing.R.id.cl_live_reward_announce, 1);
    sViewsWithIds.put(com.valtemex.hsing.R.id.hp_coin_reward_user_avatar, 2);
    sViewsWithIds.put(com.valtemex.hsing.R.id.tv_coin_reward_user_name, 3);
    sViewsWithIds.put(com.valtemex.hsing.R.id.tv_coin_reward_gift, 4);
    sViewsWithIds.put(com.valtemex.hsing.R.id.svga_coin_reward, 5);
  }
  /**
   * With every bit set, hasPendingBindings reports true until the first executeBindings clears the
   * flag.
   */
  private long mDirtyFlags = -1L;
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootLayout10;

  public CoinRewardBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // The count 6 sizes the slot array: the root plus the five IDs in the table.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private CoinRewardBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 0 is the number of observed local fields, which agrees with onFieldChange never
    // reporting a change.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (com.quavovo.hsing.views.HeadPortraitView) bindings[2]
        , (com.quavovo.hsing.views.WrapSVGAImageView) bindings[5]
        , (com.quavovo.hsing.views.HSingTextXView) bindings[4]
        , (com.quavovo.hsing.views.HSingTextXView) bindings[3]
        );
    this.rootLayout10 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // The superclass does not receive the root, so it is kept here; setRootTag then stores this
    // binding on the root view.
    this.rootLayout10.setTag(null);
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
        // Only nonzero versus zero is read. requestRebind then schedules the pass that runs
        // executeBindings.
        mDirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // No variables exist here, so the value is ignored and true is returned for any ID.
    return true;
  }
}
