/*
 * The constructor ties the binding to the root view and calls invalidateAll, which sets bit 0x1
 * and queues a rebind. The next executeBindings snapshots and clears the flags under the lock,
 * then applies the send_to2 string to the subtitle. Without another invalidateAll, later passes
 * find no bits and change nothing, and setVariable accepts any id without storing it.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.RoundImageView1;

/**
 * Binding with no variables. It fills textSubtitle from a string resource and maps the user views for
 * UserCardBinding.
 */
public class GiftUserLayoutBinding extends UserCardBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  
  /**
   * Begins with every bit set and is overwritten with 0x1 by the constructor's invalidateAll;
   * hasPendingBindings reads it under the same lock.
   */
  private long mDirtyFlags = -1L;
  
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  
  static {
    // Id-only views use slots 2 to 5, since slot 0 is the root and slot 1 is textSubtitle.
    sViewsWithIds.put(R.id.user_info_container, 2);
    sViewsWithIds.put(R.id.gift_user_layout_head_iv, 3);
    sViewsWithIds.put(R.id.gift_user_layout_nick_tv, 4);
    sViewsWithIds.put(R.id.gift_user_layout_info, 5);
  }
  
  public GiftUserLayoutBinding(DataBindingComponent bindingComponent, View root) {
    // The count of 6 must cover every slot the private constructor reads, the highest being index
    // 5.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = this.mDirtyFlags;
      this.mDirtyFlags = 0L;
    } 
    // Bit 0x1 comes only from invalidateAll, so the subtitle text is reapplied only on a full
    // rebind.
    if ((dirtyFlags & 0x1L) != 0L)
      ViewBindingAdapters.setTextRes(this.textSubtitle, R.string.send_to2); 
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
  
  private GiftUserLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (ConstraintLayout)bindings[0], (RoundImageView1)bindings[3], (ImageView)bindings[5], (HSingTextXView)bindings[4], (HSingTextXView)bindings[1], (LinearLayout)bindings[2]);
    // The root and textSubtitle are the tagged views, so only their tags are cleared.
    this.layoutRoot.setTag(null);
    this.textSubtitle.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  
  @Override
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }
}
