/*
 * Builds the binding for a 23-view list item on top of ItemLiveRoomContributeAudienceBinding. The
 * static id table gives each view a slot, and mapBindings fills those slots from the inflated
 * root. The private constructor then casts the slots and passes them to the parent, with the root
 * first. No variables or observables are bound, so the dirty flag only records whether the single
 * empty binding pass has run.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;
import com.quavovo.hsing.views.RoundImageView1;

public class CharmRankItemBinding extends ItemLiveRoomContributeAudienceBinding {
  private static final IncludedLayouts sIncludes = null;

  /**
   * Maps ids to slots 1 to 22; slot 0 is the root.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.charm_rank_position_layout, 1);
    sViewsWithIds.put(R.id.charm_rank_position_tv, 2);
    sViewsWithIds.put(R.id.charm_rank_portrait_rl, 3);
    sViewsWithIds.put(R.id.charm_rank_portrait_iv, 4);
    sViewsWithIds.put(R.id.charm_rank_portrait_iv2, 5);
    sViewsWithIds.put(R.id.week_star_kroom_frame, 6);
    sViewsWithIds.put(R.id.week_star_kroom_tag, 7);
    sViewsWithIds.put(R.id.ll_info, 8);
    sViewsWithIds.put(R.id.nick_layout, 9);
    sViewsWithIds.put(R.id.room_flag, 10);
    sViewsWithIds.put(R.id.icons_ll, 11);
    sViewsWithIds.put(R.id.charm_rank_title_iv, 12);
    sViewsWithIds.put(R.id.charm_rank_level_iv, 13);
    sViewsWithIds.put(R.id.charm_rich_level_iv, 14);
    sViewsWithIds.put(R.id.charm_rank_medals_layout, 15);
    sViewsWithIds.put(R.id.room_name, 16);
    sViewsWithIds.put(R.id.charm_rank_charm_value_rl, 17);
    sViewsWithIds.put(R.id.charm_rank_charm_value_icon, 18);
    sViewsWithIds.put(R.id.charm_rank_charm_value, 19);
    sViewsWithIds.put(R.id.charm_reward_layout, 20);
    sViewsWithIds.put(R.id.charm_reward_tv, 21);
    sViewsWithIds.put(R.id.charm_reward_iv, 22);
  }

  public CharmRankItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 23 covers the highest slot, 22, plus the root in slot 0; a missing id leaves its slot, and
    // so its field, null.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
  }
  private CharmRankItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0 is passed to the parent as its first view, cast to ConstraintLayout, so the item's
    // root must be of that type or the cast throws.
    super(bindingComponent, root, 0
        , (ConstraintLayout) bindings[0]
        , (HSingTextXView) bindings[19]
        , (ImageView) bindings[18]
        , (LinearLayout) bindings[17]
        , (ImageView) bindings[13]
        , (LinearLayout) bindings[15]
        , (HeadPortraitView) bindings[4]
        , (RoundImageView1) bindings[5]
        , (RelativeLayout) bindings[3]
        , (LinearLayout) bindings[1]
        , (HSingTextXView) bindings[2]
        , (ImageView) bindings[12]
        , (ImageView) bindings[22]
        , (LinearLayout) bindings[20]
        , (HSingTextXView) bindings[21]
        , (ImageView) bindings[14]
        , (LinearLayout) bindings[11]
        , (LinearLayout) bindings[8]
        , (NickLayout) bindings[9]
        , (ImageView) bindings[10]
        , (HSingTextXView) bindings[16]
        , (ImageView) bindings[6]
        , (HSingTextXView) bindings[7]
        );
    // This class declares no rootLayout of its own, so the name refers to an inherited field.
    // Clearing its tag drops the layout tag that mapBindings used, and setRootTag then attaches
    // this binding to root.
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Runs after the field initializer, so the 0x1 set here replaces the all-ones starting value.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0 is the only flag; requestRebind is called outside the lock.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // True from invalidateAll until the next executeBindings.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    // Accepts any variable id and keeps none, because the layout binds no variables.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No fields are observed, so this never requests a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // The pass has no views to update, so it only resets the flags.
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
}
