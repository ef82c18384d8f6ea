/*
 * Maps nine view slots of a ConstraintLayout layout into the SvgaGiftBinding fields, including an
 * SVGA image view, two image views and five text views. Two dirty bits drive the cycle: 0x1 from
 * setClickListener, and 0x2 from invalidateAll, which the constructor calls. executeBindings
 * snapshots and clears both under the lock, then wires the listener for either bit and sets the
 * three label strings only for bit 0x2. Changing the listener alone therefore does not reapply the
 * strings.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.WrapSVGAImageView;

/**
 * Binding for a layout whose views are handed to SvgaGiftBinding. Its one variable is the click
 * listener on textTwo, and it also fills three labels from string resources.
 */
public class LiveLinkingBinding extends SvgaGiftBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  
  private final ConstraintLayout mboundView0;
  
  /**
   * All bits are set at first; the constructor's invalidateAll narrows it to 0x2.
   */
  private long mDirtyFlags = -1L;
  
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  
  static {
    // Slots 5 to 8 are found by these ids; slots 1 to 4 are the text views with bound values,
    // located by their tags.
    sViewsWithIds.put(R.id.tvCountdown, 5);
    sViewsWithIds.put(R.id.ivAnchor, 6);
    sViewsWithIds.put(R.id.ivMe, 7);
    sViewsWithIds.put(R.id.ivConnecting, 8);
  }
  
  public LiveLinkingBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }
  
  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean handled;
    // Id 2 is the click listener's variable id; every other id is refused with false.
    if (2 == variableId) {
      setClickListener((View.OnClickListener)variable);
      handled = true;
    } else {
      handled = false;
    } 
    return handled;
  }
  
  @Override
  public void setClickListener(View.OnClickListener clickListener) {
    this.mClickListener = clickListener;
    synchronized (this) {
      this.mDirtyFlags |= 0x1L;
    }
    // Observers registered on this binding are told property 2 changed; the view update itself
    // waits for the rebind requested next.
    notifyPropertyChanged(2);
    super.requestRebind();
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
    View.OnClickListener onClickListener = this.mClickListener;
    // A full rebind (0x2) also attaches the listener, so a listener set before the first pass
    // still reaches textTwo, the action button (LiveLinkStateDialog: apply, cancel, hang up).
    if ((0x3L & dirtyFlags) != 0L)
      this.textTwo.setOnClickListener(onClickListener); 
    // Worked case: after setClickListener alone the snapshot is 0x1, so only textTwo is updated;
    // after the constructor it is 0x2, so the listener and all three strings are applied.
    if ((dirtyFlags & 0x2L) != 0L) {
      ViewBindingAdapters.setTextRes(this.textThree, R.string.live_linking);
      ViewBindingAdapters.setTextRes(this.textFour, R.string.live_caller_link_tip);
      ViewBindingAdapters.setTextRes(this.textFive, R.string.live_link_waiting_anchor);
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
      this.mDirtyFlags = 2L;
    } 
    requestRebind();
  }
  
  private LiveLinkingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (ImageView)bindings[6], (WrapSVGAImageView)bindings[8], (ImageView)bindings[7], (HSingTextXView)bindings[5], (HSingTextXView)bindings[4], (HSingTextXView)bindings[1], (HSingTextXView)bindings[2], (HSingTextXView)bindings[3]);
    this.mboundView0 = (ConstraintLayout)bindings[0];
    this.mboundView0.setTag(null);
    this.textThree.setTag(null);
    this.textFour.setTag(null);
    this.textFive.setTag(null);
    this.textTwo.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
}
