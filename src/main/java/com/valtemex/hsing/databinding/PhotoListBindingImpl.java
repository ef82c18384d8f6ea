/*
 * Binds a local photo list layout with a list, a loading image and an empty-state hint text. The
 * constructor maps the views, clears the mapping tags on the root and the hint, and schedules a
 * pass. That pass sets the hint from a string resource when its single dirty bit is set.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.views.HSingTextXView;

public class PhotoListBindingImpl extends FrLocalMaterialBinding {
  private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

  private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

  private long dirtyFlags = -1L;

  private final ConstraintLayout rootLayout;

  static {
    // Only the list and the loading image are found by id. The hint in slot 1 is located through
    // its binding tag.
    VIEWS_WITH_IDS.put(R.id.rv, 2);
    VIEWS_WITH_IDS.put(R.id.loading_iv, 3);
  }

  public PhotoListBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Four slots: the root at 0, the hint at 1, the list at 2 and the loading image at 3.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, INCLUDES, VIEWS_WITH_IDS));
  }

  private PhotoListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The argument order is loading image, list, then hint. This is reversed from slot order, so
    // the casts must keep these indexes.
    super(bindingComponent, root, 0
        , (ImageView) bindings[3]
        , (RecyclerView) bindings[2]
        , (HSingTextXView) bindings[1]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    // The hint's tag is cleared because it was used to find the view. The id-mapped views carry no
    // such tag.
    this.tvEmptyHint.setTag(null);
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
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
    if ((dirtyFlags & 0x1L) != 0) {
        // Runs only when bit 0x1 was set, which happens in invalidateAll, including the call made
        // by the constructor.
        ViewBindingAdapters.setTextRes(this.tvEmptyHint, R.string.empty_no_photo);
    }
  }
}
