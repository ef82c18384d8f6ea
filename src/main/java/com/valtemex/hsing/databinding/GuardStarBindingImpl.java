/*
 * Binds the guard star item layout: an avatar, an animation view and four text views inside a root
 * constraint layout. The constructor maps the views from the id table, clears the root's mapping
 * tag and schedules a pass. executeBindings only clears the dirty flags, so the views' content
 * comes from whatever code uses the base class's fields.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.WrapSVGAImageView;

public class GuardStarBindingImpl extends GuardTypeBaseBinding {
  private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

  private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

  /**
   * All bits set at first. The constructor's invalidateAll lowers it to 0x1 until the first pass
   * clears it.
   */
  private long dirtyFlags = -1L;

  private final ConstraintLayout rootLayout;

  static {
    VIEWS_WITH_IDS.put(R.id.hp_guard_star_knight, 1);
    VIEWS_WITH_IDS.put(R.id.tv_guard_star_name, 2);
    VIEWS_WITH_IDS.put(R.id.tv_guard_star_value, 3);
    VIEWS_WITH_IDS.put(R.id.tv_guard_star_auth, 4);
    VIEWS_WITH_IDS.put(R.id.tv_guard_star_expire_time, 5);
    VIEWS_WITH_IDS.put(R.id.svga_guard_type, 6);
  }

  public GuardStarBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Seven slots: the root at 0 and the six ids from the table at 1 to 6.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, INCLUDES, VIEWS_WITH_IDS));
  }

  private GuardStarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base's parameter order. For example, slot 6, the animation view, is
    // passed second, and slot 2 is passed fifth.
    super(bindingComponent, root, 0
        , (HeadPortraitView) bindings[1]
        , (WrapSVGAImageView) bindings[6]
        , (HSingTextXView) bindings[4]
        , (HSingTextXView) bindings[5]
        , (HSingTextXView) bindings[2]
        , (HSingTextXView) bindings[3]
        );
    // The root is kept here because the base constructor has no parameter for it.
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (dirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
      return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // The snapshot is not read, since no bit maps to any view update; the pass only resets the
    // pending state.
    synchronized(this) {
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
  }
}
