/*
 * Binds a card layout with sixteen slots to the view fields declared by RadiusCardBinding; one
 * slot is an included singer layout with its own binding. The static tables record where the
 * include sits and which slot each tagged ID takes. mapBindings fills the array and the private
 * constructor passes it up. Lifecycle owner, invalidation, pending checks and binding passes are
 * all forwarded to the included binding, so the child stays in step with this card. No variables
 * are bound.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

public class FriendsSongBinding extends RadiusCardBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // The size 16 matches the slot count given to mapBindings. The include sits inside the view at
    // slot 2 and its root takes slot 4, which is why the ID table below skips slot 4.
    sIncludes = new ViewDataBinding.IncludedLayouts(16);
    sIncludes.setIncludes(2, new String[] {"friends_song_singer_layout_all"}, new int[] {4},
        new int[] {com.valtemex.hsing.R.layout.friends_song_singer_layout_all});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(com.valtemex.hsing.R.id.friends_song_music_layout_include, 3);
    sViewsWithIds.put(com.valtemex.hsing.R.id.friends_song_music_layout, 5);
    sViewsWithIds.put(com.valtemex.hsing.R.id.kroom_layout, 6);
    sViewsWithIds.put(com.valtemex.hsing.R.id.svga_k_ing, 7);
    sViewsWithIds.put(com.valtemex.hsing.R.id.kroom_layout_tv, 8);
    sViewsWithIds.put(com.valtemex.hsing.R.id.friends_song_gift_rlayout, 9);
    sViewsWithIds.put(com.valtemex.hsing.R.id.rl_gift_title, 10);
    sViewsWithIds.put(com.valtemex.hsing.R.id.tv_gift_list, 11);
    sViewsWithIds.put(com.valtemex.hsing.R.id.iv_fans_contribution_enter, 12);
    sViewsWithIds.put(com.valtemex.hsing.R.id.tv_fans_contribution_num, 13);
    sViewsWithIds.put(com.valtemex.hsing.R.id.friends_song_gift_hs, 14);
    sViewsWithIds.put(com.valtemex.hsing.R.id.gift_layout, 15);
  }

  private long mDirtyFlags = -1L;

  public FriendsSongBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent,
                            @NonNull View root) {
    // The count 16 covers slots 0 to 15: the root, two untabled views, the include and twelve
    // tagged IDs.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
  }

  private FriendsSongBinding(androidx.databinding.DataBindingComponent bindingComponent, View root_,
              @NonNull Object[] bindings) {
    // Slot 4 is cast to FriendsSongSingerItemBinding rather than a View because mapBindings stores
    // the child binding of an include in its slot.
    super(bindingComponent, root_, 1
        , (com.quavovo.hsing.views.RadiusCardView) bindings[1]
        , (android.widget.RelativeLayout) bindings[0]
        , (android.widget.HorizontalScrollView) bindings[14]
        , (android.widget.RelativeLayout) bindings[9]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
        , (android.view.View) bindings[3]
        , (android.widget.LinearLayout) bindings[15]
        , (android.widget.ImageView) bindings[12]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
        , (com.quavovo.hsing.views.HSingTextXView) bindings[8]
        , (android.widget.LinearLayout) bindings[2]
        , (android.widget.RelativeLayout) bindings[10]
        , (com.valtemex.hsing.databinding.FriendsSongSingerItemBinding) bindings[4]
        , (com.quavovo.hsing.views.WrapSVGAImageView) bindings[7]
        , (com.quavovo.hsing.views.HSingTextXView) bindings[13]
        , (com.quavovo.hsing.views.HSingTextXView) bindings[11]
        );
    // cardView, topLayout and actionLayout are inherited fields set by the superclass call above,
    // so these calls must come after it.
    this.cardView.setTag(null);
    this.topLayout.setTag(null);
    this.actionLayout.setTag(null);
    setRootTag(root_);
    invalidateAll();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    // The included binding gets the same owner as this card.
    super.setLifecycleOwner(lifecycleOwner);
    this.includedBinding.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // executeBindingsOn runs the included binding's pending work in the same pass as this
        // card.
        mDirtyFlags = 0;
    }
    ViewDataBinding.executeBindingsOn(this.includedBinding);
  }
  @Override
  public boolean hasPendingBindings() {
    // Reports pending work if either this card or the included binding still has some, so waiting
    // on the card also waits on the child.
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    if (includedBinding.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // The value is 2 rather than 1, but hasPendingBindings only checks it against zero. The
        // include is invalidated as well before requestRebind schedules the pass.
        mDirtyFlags = 2;
    }
    includedBinding.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // The value is ignored and true is returned for any variable ID.
    return true;
  }
}
