/*
 * Maps the clan title bar layout once. mapBindings fills three slots: the root in slot 0, and the
 * clan tag and nameplate, found by id, in slots 1 and 2, which go to IncludeSongClanBinding. No
 * expressions exist, so invalidateAll only marks the binding dirty and requests a rebind, and
 * executeBindings clears the flag.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.ClanNameplateView;
import com.quavovo.hsing.views.ClanTagView;
import com.valtemex.hsing.R;

/**
 * Binds include_song_clan_layout: its root, which carries the layout tag, and the clan tag and
 * nameplate found by id.
 */
public class IncludeSongClanLayoutBinding extends IncludeSongClanBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to its slot in the bindings array. Every index must stay below the count of
   * 3 passed to mapBindings.
   */
  private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

  static {
    sViewsWithIds.put(R.id.clan_tag, 1);
    sViewsWithIds.put(R.id.clan_nameplate_out, 2);
  }

  private long mDirtyFlags = -1L;

  private final LinearLayout mboundView0;

  public IncludeSongClanLayoutBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private IncludeSongClanLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The casts follow the slot numbers in sViewsWithIds. If the layout lacks one of these ids,
    // its slot stays null and the superclass field receives null.
    super(bindingComponent, root, 0, (ClanTagView) bindings[1], (ClanNameplateView) bindings[2]);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
