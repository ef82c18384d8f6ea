/*
 * Abstract binding around a Barrier, three images and a RecyclerView, with a bindable showEmpty
 * flag whose setter a subclass provides. Six extra fields are second names for those views:
 * imageStart is dynamicConfigIcon, imageEnd is both giftRecord and ivEmpty, imageMore is both
 * sendGift and ivContentIcon, and recyclerList is recyclerview.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerBarrierBinding extends ViewDataBinding {

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final ImageView imageStart;

  @NonNull
  public final ImageView imageEnd;

  @NonNull
  public final RecyclerView recyclerList;

  @NonNull
  public final ImageView imageMore;

  public final ImageView dynamicConfigIcon;

  public final ImageView giftRecord;

  public final RecyclerView recyclerview;

  public final ImageView sendGift;

  public final ImageView ivEmpty;

  public final ImageView ivContentIcon;

  /**
   * A boxed Boolean, so it can be null as well as true or false.
   */
  @Bindable
  protected Boolean mShowEmpty;

  protected RecyclerBarrierBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier barrier, ImageView imageStart, ImageView imageEnd, RecyclerView recyclerList,
      ImageView imageMore) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barrier = barrier;
    this.imageStart = imageStart;
    this.imageEnd = imageEnd;
    this.recyclerList = recyclerList;
    this.imageMore = imageMore;
    // These copy fields assigned just above, so they must stay after them. No new views are
    // created.
    this.dynamicConfigIcon = this.imageStart;
    this.giftRecord = this.imageEnd;
    this.recyclerview = this.recyclerList;
    this.sendGift = this.imageMore;
    this.ivEmpty = this.imageEnd;
    this.ivContentIcon = this.imageMore;
  }

  public abstract void setShowEmpty(@Nullable Boolean showEmpty);

  /**
   * Returns the stored value unchanged, which is null until a value is stored.
   */
  @Nullable
  public Boolean getShowEmpty() {
    return mShowEmpty;
  }
}
