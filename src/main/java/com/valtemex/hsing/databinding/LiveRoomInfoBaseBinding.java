/*
 * Gives typed access to the views of a live room card: root and bottom layouts, an SVGA animation
 * view, two images, a divider, a card container, left and right columns, a panel, an included
 * user-nick binding and four text views. Each of the eleven extra public fields is an alias
 * assigned from one of these, so code using either naming reaches the same widgets. The click
 * listener is stored here for subclasses to apply, and getClickListener returns whatever was last
 * stored.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.WrapSVGAImageView;

public abstract class LiveRoomInfoBaseBinding extends ViewDataBinding {
  // views
  @NonNull
  public final ConstraintLayout layoutRoot;
  @NonNull
  public final WrapSVGAImageView svgaImage;
  @NonNull
  public final ImageView ivOne;
  @NonNull
  public final ImageView ivTwo;
  @NonNull
  public final View viewDivider;
  @NonNull
  public final CardView cardView;
  @NonNull
  public final LinearLayout layoutLeft;
  @NonNull
  public final LinearLayout layoutRight;
  @NonNull
  public final RelativeLayout layoutPanel;
  /**
   * Binding of an included layout; the constructor registers it as contained in this one.
   */
  @NonNull
  public final UserNickBinding includeStatus;
  @NonNull
  public final ConstraintLayout layoutBottom;
  @NonNull
  public final HSingTextXView tvOne;
  @NonNull
  public final HSingTextXView tvTwo;
  @NonNull
  public final HSingTextXView tvThree;
  @NonNull
  public final HSingTextXView tvFour;
  public final ConstraintLayout clTag;
  public final LinearLayout lyLiveAnim;
  public final LinearLayout lyRecommend;
  public final UserNickBinding singleLayout;
  public final HSingTextXView tvEnter;
  public final HSingTextXView tvTag;
  public final HSingTextXView tvTitle;
  public final HSingTextXView tvVisitors;
  public final ImageView ivCover;
  public final CardView videoContainer;
  public final CardView liveContainer;
  // listeners
  @Nullable
  protected View.OnClickListener clickListener;

  protected LiveRoomInfoBaseBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount, @NonNull ConstraintLayout layoutRoot,
      @NonNull WrapSVGAImageView svgaImage, @NonNull ImageView ivOne, @NonNull ImageView ivTwo,
      @NonNull View viewDivider, @NonNull CardView cardView, @NonNull LinearLayout layoutLeft,
      @NonNull LinearLayout layoutRight, @NonNull RelativeLayout layoutPanel,
      @NonNull UserNickBinding includeStatus, @NonNull ConstraintLayout layoutBottom,
      @NonNull HSingTextXView tvOne, @NonNull HSingTextXView tvTwo,
      @NonNull HSingTextXView tvThree, @NonNull HSingTextXView tvFour) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutRoot = layoutRoot;
    this.svgaImage = svgaImage;
    this.ivOne = ivOne;
    this.ivTwo = ivTwo;
    this.viewDivider = viewDivider;
    this.cardView = cardView;
    this.layoutLeft = layoutLeft;
    this.layoutRight = layoutRight;
    this.layoutPanel = layoutPanel;
    this.includeStatus = includeStatus;
    // Sets this binding as the container of the included one, so rebind requests from the included
    // binding are routed through this binding.
    setContainedBinding(this.includeStatus);
    this.layoutBottom = layoutBottom;
    this.tvOne = tvOne;
    this.tvTwo = tvTwo;
    this.tvThree = tvThree;
    this.tvFour = tvFour;
    // Each alias copies a field assigned above it, so these lines must stay after those
    // assignments.
    this.clTag = this.layoutRoot;
    this.lyLiveAnim = this.layoutLeft;
    this.lyRecommend = this.layoutRight;
    this.singleLayout = this.includeStatus;
    this.tvEnter = this.tvOne;
    this.tvTag = this.tvTwo;
    this.tvTitle = this.tvThree;
    this.tvVisitors = this.tvFour;
    this.ivCover = this.ivOne;
    // videoContainer and liveContainer both point at the single cardView, so a change made through
    // one is seen through the other.
    this.videoContainer = this.cardView;
    this.liveContainer = this.cardView;
  }
  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  /**
   * Returns the stored listener, or null if none has been stored.
   */
  public View.OnClickListener getClickListener() {
    return clickListener;
  }
}
