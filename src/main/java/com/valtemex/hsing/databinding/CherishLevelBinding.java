/*
 * Binds an 11-view nameplate layout into LayoutCherishNameplateBinding. It maps ids to slots,
 * casts each slot and passes it to the parent, and keeps the ConstraintLayout root here. With no
 * variables, a binding pass does nothing but clear the dirty flag.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.GradientTextView;
import com.quavovo.hsing.views.HSingTextXView;

public class CherishLevelBinding extends LayoutCherishNameplateBinding {
  private static final IncludedLayouts sIncludes = null;

  /**
   * The four Space guides take slots 1 to 4, followed by the name and stroke views, the images and
   * the texts.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.guide_line_start, 1);
    sViewsWithIds.put(R.id.guide_line_end, 2);
    sViewsWithIds.put(R.id.guide_line_top, 3);
    sViewsWithIds.put(R.id.guide_line_bottom, 4);
    sViewsWithIds.put(R.id.view_cherish_name, 5);
    sViewsWithIds.put(R.id.view_stoke_inner, 6);
    sViewsWithIds.put(R.id.iv_cherish_level_stage, 7);
    sViewsWithIds.put(R.id.tv_cherish_level, 8);
    sViewsWithIds.put(R.id.tv_cherish_name, 9);
    sViewsWithIds.put(R.id.iv_cherish_bg_4_6, 10);
  }

  private final ConstraintLayout rootLayout;

  public CherishLevelBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 11 is the highest slot, 10, plus the root.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }
  private CherishLevelBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The guides reach the parent as slots 4, 2, 1, 3, which are bottom, end, start and top.
    // Reordering these casts would hand a guide to the wrong parameter without any error, since
    // all four are Space.
    super(bindingComponent, root, 0
        , (Space) bindings[4]
        , (Space) bindings[2]
        , (Space) bindings[1]
        , (Space) bindings[3]
        , (ImageView) bindings[10]
        , (ImageView) bindings[7]
        , (GradientTextView) bindings[8]
        , (HSingTextXView) bindings[9]
        , (View) bindings[5]
        , (View) bindings[6]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    // Drops the layout tag on the root and attaches this binding to it before the first
    // invalidateAll.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0 is the only flag; the lock guards the write, and requestRebind follows outside it.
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
    // Reports any variable as accepted while storing nothing.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // Clears the flags, which is all a pass does for this layout.
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
}
