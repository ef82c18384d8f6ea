/*
 * Declares the view fields of a rich rank layout that shows the top three entries. Each rank has a
 * container, an avatar, a rank icon, a coin text and a name text, plus one root layout. The
 * constructor stores the views passed in by a subclass, and this binding declares no variables.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.DrawableCenterTextView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.UserNickTextView;

public abstract class RichRankBinding extends ViewDataBinding {
  /**
   * Parameters are grouped by kind, with all three ranks of one kind together, not by rank.
   * Callers must keep that order or views of the same type would be swapped silently.
   */
  protected RichRankBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout top1Layout, ConstraintLayout top2Layout, ConstraintLayout top3Layout,
      ConstraintLayout rootLayout, HeadPortraitView headTop1, HeadPortraitView headTop2,
      HeadPortraitView headTop3, ImageView rankIconTop1, ImageView rankIconTop2,
      ImageView rankIconTop3, DrawableCenterTextView coinTextTop1,
      DrawableCenterTextView coinTextTop2, DrawableCenterTextView coinTextTop3,
      UserNickTextView nameTextTop1, UserNickTextView nameTextTop2,
      UserNickTextView nameTextTop3) {
    super(_bindingComponent, _root, _localFieldCount);
    this.top1Layout = top1Layout;
    this.top2Layout = top2Layout;
    this.top3Layout = top3Layout;
    this.rootLayout = rootLayout;
    this.headTop1 = headTop1;
    this.headTop2 = headTop2;
    this.headTop3 = headTop3;
    this.rankIconTop1 = rankIconTop1;
    this.rankIconTop2 = rankIconTop2;
    this.rankIconTop3 = rankIconTop3;
    this.coinTextTop1 = coinTextTop1;
    this.coinTextTop2 = coinTextTop2;
    this.coinTextTop3 = coinTextTop3;
    this.nameTextTop1 = nameTextTop1;
    this.nameTextTop2 = nameTextTop2;
    this.nameTextTop3 = nameTextTop3;
  }

  /**
   * Container for the first rank. The avatar, icon, coin and name fields ending in Top1 belong
   * inside it.
   */
  public final ConstraintLayout top1Layout;

  public final ConstraintLayout top2Layout;

  public final ConstraintLayout top3Layout;

  /**
   * The layout's root view, separate from the three rank containers.
   */
  public final ConstraintLayout rootLayout;

  public final HeadPortraitView headTop1;

  public final HeadPortraitView headTop2;

  public final HeadPortraitView headTop3;

  public final ImageView rankIconTop1;

  public final ImageView rankIconTop2;

  public final ImageView rankIconTop3;

  public final DrawableCenterTextView coinTextTop1;

  public final DrawableCenterTextView coinTextTop2;

  public final DrawableCenterTextView coinTextTop3;

  public final UserNickTextView nameTextTop1;

  public final UserNickTextView nameTextTop2;

  public final UserNickTextView nameTextTop3;
}
