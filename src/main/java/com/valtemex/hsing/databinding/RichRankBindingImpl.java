/*
 * Binds the rich rank layout by mapping 15 id-listed views and the root into the base class's
 * fields. The constructor clears the root's mapping tag and schedules a pass. The pass only clears
 * the dirty flags, so the rank contents are filled in by other code through the base class's
 * fields.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.DrawableCenterTextView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.UserNickTextView;

public class RichRankBindingImpl extends RichRankBinding {
  private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

  /**
   * Each rank uses five consecutive slots in the order container, avatar, name, coin, icon. Rank 1
   * takes 1 to 5, rank 2 takes 6 to 10 and rank 3 takes 11 to 15.
   */
  private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

  private long dirtyFlags = -1L;

  static {
    VIEWS_WITH_IDS.put(R.id.cl_rich_rank_top1, 1);
    VIEWS_WITH_IDS.put(R.id.hp_rich_rank_top1, 2);
    VIEWS_WITH_IDS.put(R.id.tv_rich_rank_name_top1, 3);
    VIEWS_WITH_IDS.put(R.id.tv_rich_rank_coin_top1, 4);
    VIEWS_WITH_IDS.put(R.id.iv_rich_rank_top1, 5);
    VIEWS_WITH_IDS.put(R.id.cl_rich_rank_top2, 6);
    VIEWS_WITH_IDS.put(R.id.hp_rich_rank_top2, 7);
    VIEWS_WITH_IDS.put(R.id.tv_rich_rank_name_top2, 8);
    VIEWS_WITH_IDS.put(R.id.tv_rich_rank_coin_top2, 9);
    VIEWS_WITH_IDS.put(R.id.iv_rich_rank_top2, 10);
    VIEWS_WITH_IDS.put(R.id.cl_rich_rank_top3, 11);
    VIEWS_WITH_IDS.put(R.id.hp_rich_rank_top3, 12);
    VIEWS_WITH_IDS.put(R.id.tv_rich_rank_name_top3, 13);
    VIEWS_WITH_IDS.put(R.id.tv_rich_rank_coin_top3, 14);
    VIEWS_WITH_IDS.put(R.id.iv_rich_rank_top3, 15);
  }

  public RichRankBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Sixteen slots: the root at 0 plus the fifteen ids at 1 to 15.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, INCLUDES, VIEWS_WITH_IDS));
  }

  private RichRankBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots are regrouped by kind for the base constructor. For example, the icons come from slots
    // 5, 10 and 15, the last slot of each rank's block.
    super(bindingComponent, root, 0
        , (ConstraintLayout) bindings[1]
        , (ConstraintLayout) bindings[6]
        , (ConstraintLayout) bindings[11]
        , (ConstraintLayout) bindings[0]
        , (HeadPortraitView) bindings[2]
        , (HeadPortraitView) bindings[7]
        , (HeadPortraitView) bindings[12]
        , (ImageView) bindings[5]
        , (ImageView) bindings[10]
        , (ImageView) bindings[15]
        , (DrawableCenterTextView) bindings[4]
        , (DrawableCenterTextView) bindings[9]
        , (DrawableCenterTextView) bindings[14]
        , (UserNickTextView) bindings[3]
        , (UserNickTextView) bindings[8]
        , (UserNickTextView) bindings[13]
        );
    // Only the root carried a mapping tag. Every other view here came from the id table.
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Marks a pass as pending, so hasPendingBindings reports true until it runs.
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
        // The copied flags are not used, since no view depends on any bit. Clearing them ends the
        // pending state.
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
  }
}
