/*
 * Binds the my song fragment and routes a click listener to its play button through the dirty-flag
 * cycle. setVariable or setClickListener stores the listener, sets bit 1 and requests a rebind.
 * executeBindings then copies and clears the flags under the lock, and installs the listener if
 * bit 1 or the full-rebind bit 2 was set. The list and the empty view are only captured by id.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.NoDataView2;

/**
 * Binds fragment_live_my_song, the anchor's song list: the play button (slot 1, tagged, since the
 * click listener is bound to it), the list and the empty view (found by id).
 */
public class FragmentLiveMySongBinding extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // The play button has no entry here. It carries a data-binding tag, and mapBindings places it
    // in slot 1 from that tag.
    sViewsWithIds.put(R.id.rv_my_song, 2);
    sViewsWithIds.put(R.id.no_data_view, 3);
  }

  public final TextView tvPlay;

  public final RecyclerView rvMySong;

  public final NoDataView2 noDataView;

  protected View.OnClickListener mClickListener;

  private final ConstraintLayout mboundView0;

  private long mDirtyFlags = -1L;

  public FragmentLiveMySongBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private FragmentLiveMySongBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.tvPlay = (TextView) bindings[1];
    this.rvMySong = (RecyclerView) bindings[2];
    this.noDataView = (NoDataView2) bindings[3];
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.tvPlay.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Sets bit 2 as a full rebind, so the first executeBindings applies the listener even if
      // none was ever set. In that case the button gets a null listener.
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
    // Any other variable id returns false, which tells the caller this binding did not handle it.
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
    // The listener is written before the lock and read later by executeBindings. Observers of
    // property 2 are notified before the rebind is requested.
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
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // 0x1 is the listener, 0x2 a full rebind.
    if ((dirtyFlags & 0x3L) != 0) {
      this.tvPlay.setOnClickListener(mClickListener);
    }
  }
}
