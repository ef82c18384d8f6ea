/*
 * Maps fifteen view slots of a ConstraintLayout item layout into the ItemCherishJoinedBinding
 * fields and fills four text views from fixed string resources. With no variables, the only dirty
 * bit is 0x1, set by invalidateAll when the constructor calls it. The first executeBindings pass
 * applies the four strings through ViewBindingAdapters.setTextRes, and later passes do nothing
 * unless invalidateAll runs again. Slots 1 to 4 are text views located by tag rather than id, and
 * slots 5 to 14 come from the id table.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.views.CherishNameplateView;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.ShadowLayout;

public class CherishJoinedBinding extends ItemCherishJoinedBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  
  private final ConstraintLayout mboundView0;
  
  /**
   * Starts with every bit set; the constructor's invalidateAll call narrows it to 0x1, and it
   * stays nonzero, so hasPendingBindings reports true until the first executeBindings.
   */
  private long mDirtyFlags = -1L;
  
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  
  static {
    sViewsWithIds.put(R.id.shadow_cherish_joined, 5);
    sViewsWithIds.put(R.id.cl_cherish_joined, 6);
    sViewsWithIds.put(R.id.cl_info_detail, 7);
    sViewsWithIds.put(R.id.hp_cherish_host, 8);
    sViewsWithIds.put(R.id.tv_cherish_host_nick, 9);
    sViewsWithIds.put(R.id.cherish_nameplate_view, 10);
    sViewsWithIds.put(R.id.tv_cherish_expire, 11);
    sViewsWithIds.put(R.id.cherish_level_progress_bar, 12);
    sViewsWithIds.put(R.id.cherish_level_progress_tv, 13);
    sViewsWithIds.put(R.id.switch_button_auto_pay, 14);
  }
  
  public CherishJoinedBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
  }
  
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      // Reading and clearing the flags under the lock means a concurrent invalidateAll either
      // lands before this snapshot or leaves a fresh bit for the next pass.
      dirtyFlags = this.mDirtyFlags;
      this.mDirtyFlags = 0L;
    } 
    // Bit 0x1 is set only by invalidateAll, so the strings are reapplied only on a full rebind,
    // such as the one queued from the constructor.
    if ((dirtyFlags & 0x1L) != 0L) {
      ViewBindingAdapters.setTextRes(this.tvAutoPayRule, R.string.cherish_auto_pay_rule_1);
      ViewBindingAdapters.setTextRes(this.tvCherishLevel, R.string.cherish_level);
      ViewBindingAdapters.setTextRes(this.tvExpireDesc, R.string.guard_star_expire_desc);
      ViewBindingAdapters.setTextRes(this.tvAutoPay, R.string.cherish_auto_pay);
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
  
  private CherishJoinedBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (SeekBar)bindings[12], (HSingTextXView)bindings[13], (CherishNameplateView)bindings[10], (ConstraintLayout)bindings[6], (ConstraintLayout)bindings[7], (HeadPortraitView)bindings[8], (ShadowLayout)bindings[5], (SwitchButton)bindings[14], (HSingTextXView)bindings[3], (HSingTextXView)bindings[11], (HSingTextXView)bindings[9], (HSingTextXView)bindings[1], (HSingTextXView)bindings[4], (HSingTextXView)bindings[2]);
    this.mboundView0 = (ConstraintLayout)bindings[0];
    this.mboundView0.setTag(null);
    this.tvAutoPayRule.setTag(null);
    this.tvCherishLevel.setTag(null);
    this.tvExpireDesc.setTag(null);
    this.tvAutoPay.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  
  @Override
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }
}
