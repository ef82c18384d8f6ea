/*
 * Binds the cherish task fragment layout: a list, an empty-state view, a loading view and a title
 * text. The constructor maps the views, clears the mapping tags on the root and the title, and
 * schedules a pass through invalidateAll. That pass sets the title from a string resource. Nothing
 * else feeds the layout, so later passes change nothing unless invalidateAll runs again.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

public class CherishTaskBindingImpl extends FragmentLiveCherishTaskBinding {
  private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

  private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

  private long dirtyFlags = -1L;

  /**
   * Root view kept here rather than in the base class, because the base constructor takes no root
   * parameter.
   */
  private final ConstraintLayout rootLayout;

  static {
    VIEWS_WITH_IDS.put(R.id.rv_cherish_task, 2);
    VIEWS_WITH_IDS.put(R.id.no_data_cherish_task, 3);
    VIEWS_WITH_IDS.put(R.id.loading_cherish_task, 4);
  }

  public CherishTaskBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Five slots: the root at 0, the tag-found title at 1, and the three ids from the table at 2
    // to 4.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, INCLUDES, VIEWS_WITH_IDS));
  }

  private CherishTaskBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (LoadingDialogView) bindings[4]
        , (NoDataView2) bindings[3]
        , (RecyclerView) bindings[2]
        , (HSingTextXView) bindings[1]
        );
    // Slot 0 is the root view that mapBindings places first.
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.tvTaskTitle.setTag(null);
    setRootTag(root);
    // Without this call the title would stay empty until someone invalidated the binding.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Replaces the initial all-ones value with the one bit executeBindings checks.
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
        // Clearing under the lock keeps a concurrent invalidateAll from being swallowed by this
        // pass.
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
    if ((dirtyFlags & 0x1L) != 0) {
        // Applies the title text only when bit 0x1 was set in the snapshot taken above.
        ViewBindingAdapters.setTextRes(this.tvTaskTitle, R.string.cherish_task_title);
    }
  }
}
