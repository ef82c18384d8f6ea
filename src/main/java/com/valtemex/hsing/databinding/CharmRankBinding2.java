/*
 * Binds a 25-view layout to the view fields that FragmentLiveAudienceBinding declares. A static
 * table maps each view id to a slot. mapBindings fills an array with the root in slot 0 and each
 * found view in its own slot. The private constructor casts those slots and passes them to the
 * parent. The layout binds no variables, so executeBindings only clears the dirty flag.
 * invalidateAll sets the flag and asks for a rebind, and hasPendingBindings reports whether that
 * clearing pass has run yet.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NickLayout;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ShadowLayout;

public class CharmRankBinding2 extends FragmentLiveAudienceBinding {
  /**
   * Null because this layout includes no other layouts; it fills the includes argument of
   * mapBindings.
   */
  private static final IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to its index in the array that mapBindings returns. Index 0 belongs to the
   * root, so the ids start at 1, and the count passed to mapBindings must cover the highest index.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.refresh_layout, 1);
    sViewsWithIds.put(R.id.charm_rv, 2);
    sViewsWithIds.put(R.id.loading_view, 3);
    // This id comes from com.km.wekara.R rather than com.valtemex.hsing.R; it must be the id the layout
    // gives the shadow view, or the lookup misses it.
    sViewsWithIds.put(com.km.wekara.R.id.shadow_layout, 4);
    sViewsWithIds.put(R.id.my_data_rl, 5);
    sViewsWithIds.put(R.id.charm_rank_position_layout, 6);
    sViewsWithIds.put(R.id.rank_number_tv, 7);
    sViewsWithIds.put(R.id.charm_rank_portrait_rl, 8);
    sViewsWithIds.put(R.id.my_avatar_riv, 9);
    sViewsWithIds.put(R.id.charm_name_tv, 10);
    sViewsWithIds.put(R.id.charm_rank_charm_value_rl, 11);
    sViewsWithIds.put(R.id.charm_rank_charm_value_icon, 12);
    sViewsWithIds.put(R.id.charm_value_tv, 13);
    sViewsWithIds.put(R.id.icons_ll, 14);
    sViewsWithIds.put(R.id.charm_rank_title_iv, 15);
    sViewsWithIds.put(R.id.charm_rank_level_iv, 16);
    sViewsWithIds.put(R.id.charm_rich_level_iv, 17);
    sViewsWithIds.put(R.id.charm_rank_medals_layout, 18);
    sViewsWithIds.put(R.id.iv_child_noble, 19);
    sViewsWithIds.put(R.id.room_name, 20);
    sViewsWithIds.put(R.id.cl_send_gift, 21);
    sViewsWithIds.put(R.id.tv_send_gift, 22);
    sViewsWithIds.put(R.id.tv_left_coin_to_list, 23);
    sViewsWithIds.put(R.id.no_data_view, 24);
  }

  private final RelativeLayout rootLayout;

  public CharmRankBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 25 is the highest index here (24, no_data_view) plus one for the root. If the layout lacks
    // an id, its slot stays null, and casting null gives null, so that field ends up null instead
    // of failing.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
  }
  private CharmRankBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The arguments follow the parent's parameter order, not the slot order; for example, the
    // first is bindings[10], the charm_name_tv NickLayout. A slot holding another view type throws
    // ClassCastException here. The 0 means no local fields are observed.
    super(bindingComponent, root, 0
        , (NickLayout) bindings[10]
        , (ImageView) bindings[12]
        , (LinearLayout) bindings[11]
        , (ImageView) bindings[16]
        , (LinearLayout) bindings[18]
        , (RelativeLayout) bindings[8]
        , (LinearLayout) bindings[6]
        , (ImageView) bindings[15]
        , (ImageView) bindings[17]
        , (RecyclerView) bindings[2]
        , (HSingTextXView) bindings[13]
        , (ConstraintLayout) bindings[21]
        , (LinearLayout) bindings[14]
        , (HSingTextXView) bindings[19]
        , (LoadingDialogView) bindings[3]
        , (HeadPortraitView) bindings[9]
        , (RelativeLayout) bindings[5]
        , (NoDataView2) bindings[24]
        , (HSingTextXView) bindings[7]
        , (HSingSwipeRefreshLayout) bindings[1]
        , (HSingTextXView) bindings[20]
        , (ShadowLayout) bindings[4]
        , (HSingTextXView) bindings[23]
        , (HSingTextXView) bindings[22]
        );
    // Slot 0 holds the root view that was handed to mapBindings, so this cast needs the layout
    // root to be a RelativeLayout.
    this.rootLayout = (RelativeLayout) bindings[0];
    // Clears the layout tag that mapBindings read to recognise the view; setRootTag then ties this
    // binding to the root.
    this.rootLayout.setTag(null);
    setRootTag(root);
    // The mDirtyFlags initializer has already run by now, so this call replaces its all-ones value
    // with 0x1 and schedules the first, empty, binding pass.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0 is the only flag in use. The lock covers only this write, and requestRebind runs
        // after the lock is released.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Nonzero from invalidateAll until executeBindings sets it back to 0.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    // Stores nothing and reports every variable id as accepted, because the layout declares no
    // variables.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered (the local field count is 0), so no change ever asks for
    // a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // There is nothing to bind; clearing the flags is the whole pass, and afterwards
        // hasPendingBindings returns false.
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
}
