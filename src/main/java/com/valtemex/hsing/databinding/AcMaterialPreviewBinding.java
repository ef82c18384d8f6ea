/*
 * Data-binding class that maps the inflated view tree into typed fields and keeps one variable, a
 * click listener, attached to three buttons. mapBindings fills an eight-slot array: slot 0 holds
 * the root ConstraintLayout, slots 1 to 3 the tagged buttons, and slots 4 to 7 the views listed in
 * sViewsWithIds. Setting the listener marks a dirty bit and requests a rebind. executeBindings
 * later reads and clears the flags under the lock and attaches the listener.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.TextureView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;

/**
 * Binds ac_material_preview, the full-screen preview of one picked photo or video. The back, close
 * and select buttons (slots 1 to 3) are tagged, since the click listener is bound to them; the top
 * bar, check mark, image and video surface are found by id.
 */
public class AcMaterialPreviewBinding extends ViewDataBinding {
  /**
   * The layout has no included layouts.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps view ids to their slots in the bindings array, so mapBindings can find these untagged
   * views.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.top, 4);
    sViewsWithIds.put(R.id.check_view, 5);
    sViewsWithIds.put(R.id.image_view, 6);
    sViewsWithIds.put(R.id.texture_view, 7);
  }

  public final ImageView backButton;

  public final ImageView closeButton;

  public final View selectButton;

  public final View top;

  public final CheckBox checkView;

  public final ImageView imageView;

  public final TextureView textureView;

  protected View.OnClickListener mClickListener;

  private final ConstraintLayout mboundView0;

  /**
   * Starts with every bit set, and the constructor's invalidateAll replaces it with 0x2, so the
   * first binding pass always runs.
   */
  private long mDirtyFlags = -1L;

  public AcMaterialPreviewBinding(DataBindingComponent bindingComponent, View root) {
    // The 8 is the size of the bindings array, one slot for each captured view.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private AcMaterialPreviewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 0 means no observable fields are tracked, which is why onFieldChange has nothing to
    // handle.
    super(bindingComponent, root, 0);
    this.backButton = (ImageView) bindings[1];
    this.closeButton = (ImageView) bindings[2];
    this.selectButton = (View) bindings[3];
    this.top = (View) bindings[4];
    this.checkView = (CheckBox) bindings[5];
    this.imageView = (ImageView) bindings[6];
    this.textureView = (TextureView) bindings[7];
    this.mboundView0 = (ConstraintLayout) bindings[0];
    // The tags that located these views are cleared once the views are captured.
    this.mboundView0.setTag(null);
    this.backButton.setTag(null);
    this.closeButton.setTag(null);
    this.selectButton.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Setting bit 0x2 makes the next pass apply the listener even if it is still null.
      mDirtyFlags = 0x2L;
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
  public boolean setVariable(int variableId, Object variable) {
    // Variable id 2 is the only one handled; the value is cast to OnClickListener, and any other
    // id returns false.
    if (2 == variableId) {
      setClickListener((View.OnClickListener) variable);
      return true;
    }
    return false;
  }

  public void setClickListener(View.OnClickListener clickListener) {
    this.mClickListener = clickListener;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Observers of property 2 are notified before the rebind is queued.
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  public View.OnClickListener getClickListener() {
    return mClickListener;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      // Copying and clearing under the lock means a listener set during binding raises a fresh bit
      // and gets a later pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // 0x1 is the listener, 0x2 a full rebind.
    if ((dirtyFlags & 0x3L) != 0) {
      this.backButton.setOnClickListener(mClickListener);
      this.closeButton.setOnClickListener(mClickListener);
      this.selectButton.setOnClickListener(mClickListener);
    }
  }
}
