/*
 * Binds the face tools dialog layout, which holds a root linear layout and one list. The
 * constructor maps the two views, clears the root's mapping tag and schedules a pass. That pass
 * only clears the dirty flags, because nothing in this layout has a bound value.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;

public class FaceToolsBindingImpl extends DialogFaceToolsBinding {
  private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

  private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

  private long dirtyFlags = -1L;

  /**
   * Root view from slot 0, stored here because the base binding receives only the list.
   */
  private final LinearLayout rootLayout;

  static {
    VIEWS_WITH_IDS.put(R.id.face_tools_rv, 1);
  }

  public FaceToolsBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Two slots: the root at 0 and the list at 1, which the id table maps.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, INCLUDES, VIEWS_WITH_IDS));
  }

  private FaceToolsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (RecyclerView) bindings[1]
        );
    // Slot 0 is always the root in the array mapBindings returns.
    this.rootLayout = (LinearLayout) bindings[0];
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
    synchronized(this) {
        // Clearing the flags is the whole pass. hasPendingBindings turns false afterward even
        // though no view was touched.
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
  }
}
