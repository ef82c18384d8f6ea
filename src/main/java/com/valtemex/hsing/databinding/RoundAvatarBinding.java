/*
 * Exposes nine views of one layout as final fields assigned once through the constructor. They
 * include a RoundImageView1, a cover image, a mask view, two more ImageViews and three
 * HSingTextXViews.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.RoundImageView1;

public abstract class RoundAvatarBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clRoot;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final RoundImageView1 ivRound;

  @NonNull
  public final HSingTextXView tvSubtitle;

  @NonNull
  public final HSingTextXView tvTime;

  @NonNull
  public final HSingTextXView tvTitle;

  @NonNull
  public final View vMask;

  /**
   * The parameter order differs from the field declarations. The three ImageView parameters and
   * the three HSingTextXView parameters are positional, so only matching by name keeps each view
   * on its intended field.
   */
  protected RoundAvatarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clRoot, RoundImageView1 ivRound, ImageView ivCover, View vMask,
      ImageView ivPlay, ImageView ivMore, HSingTextXView tvTitle, HSingTextXView tvSubtitle,
      HSingTextXView tvTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clRoot = clRoot;
    this.ivRound = ivRound;
    this.ivCover = ivCover;
    this.vMask = vMask;
    this.ivPlay = ivPlay;
    this.ivMore = ivMore;
    this.tvTitle = tvTitle;
    this.tvSubtitle = tvSubtitle;
    this.tvTime = tvTime;
  }
}
