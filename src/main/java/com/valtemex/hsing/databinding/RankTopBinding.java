/*
 * Holds a top-three ranking header: for each place an image, a ranking view and a round avatar,
 * plus a spacer and the root constraint layout. Eleven views are passed in. Nine more fields are
 * second names for those same objects, assigned at the end of the constructor.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.RankTopView;
import com.quavovo.hsing.views.RoundImageView1;

public abstract class RankTopBinding extends ViewDataBinding {
  public final ImageView ivFirst;

  public final ImageView ivSecond;

  public final ImageView ivThird;

  public final RankTopView rankTop1;

  public final RankTopView rankTop2;

  public final RankTopView rankTop3;

  public final Space spaceTop;

  public final RoundImageView1 riAvatar1;

  public final ConstraintLayout clRoot;

  public final RoundImageView1 riAvatar2;

  public final RoundImageView1 riAvatar3;

  public final RoundImageView1 topOneIcon;

  public final ImageView topOneLayout;

  public final RankTopView topOneView;

  public final RoundImageView1 topThreeIcon;

  public final ImageView topThreeLayout;

  public final RankTopView topThreeView;

  public final RoundImageView1 topTwoIcon;

  public final ImageView topTwoLayout;

  public final RankTopView topTwoView;

  protected RankTopBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivFirst, ImageView ivSecond, ImageView ivThird, RankTopView rankTop1,
      RankTopView rankTop2, RankTopView rankTop3, Space spaceTop, RoundImageView1 riAvatar1,
      ConstraintLayout clRoot, RoundImageView1 riAvatar2, RoundImageView1 riAvatar3) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivFirst = ivFirst;
    this.ivSecond = ivSecond;
    this.ivThird = ivThird;
    this.rankTop1 = rankTop1;
    this.rankTop2 = rankTop2;
    this.rankTop3 = rankTop3;
    this.spaceTop = spaceTop;
    this.riAvatar1 = riAvatar1;
    this.clRoot = clRoot;
    this.riAvatar2 = riAvatar2;
    this.riAvatar3 = riAvatar3;
    // The aliases must follow the original assignments, because Java rejects reading a final field
    // before it is assigned; for example, topOneIcon is the same object as riAvatar1.
    this.topOneIcon = this.riAvatar1;
    this.topOneLayout = this.ivFirst;
    this.topOneView = this.rankTop1;
    // The "three" aliases point at the second views (riAvatar2, ivSecond, rankTop2), and the "two"
    // aliases below point at the third ones (riAvatar3, ivThird, rankTop3). Code using either set
    // of names reaches the same view objects.
    this.topThreeIcon = this.riAvatar2;
    this.topThreeLayout = this.ivSecond;
    this.topThreeView = this.rankTop2;
    this.topTwoIcon = this.riAvatar3;
    this.topTwoLayout = this.ivThird;
    this.topTwoView = this.rankTop3;
  }
}
