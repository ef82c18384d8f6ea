/*
 * Gives typed access to twenty-six parts of one layout. These are six ConstraintLayouts, two head
 * portraits, three ImageViews, two RecyclerViews, a ScrollView, an empty-state view, eight text
 * views, two plain views and an included GuardTypeBaseBinding. A subclass passes all of them
 * through the constructor. The constructor stores each one and links the included binding as
 * contained in this one.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NoDataView2;

public abstract class UserProfileBinding2 extends ViewDataBinding {
  @NonNull
  public final HeadPortraitView avatarMain;

  @NonNull
  public final HeadPortraitView avatarSecondary;

  @NonNull
  public final ConstraintLayout clActions;

  @NonNull
  public final ConstraintLayout clBody;

  @NonNull
  public final ConstraintLayout clFooter;

  @NonNull
  public final ConstraintLayout clHeader;

  @NonNull
  public final ConstraintLayout clPanel;

  @NonNull
  public final ConstraintLayout clSummary;

  @NonNull
  public final ImageView ivBadge;

  @NonNull
  public final ImageView ivFlag;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final NoDataView2 noDataView;

  @NonNull
  public final RecyclerView rvBottom;

  @NonNull
  public final RecyclerView rvTop;

  @NonNull
  public final ScrollView scrollMain;

  @NonNull
  public final HSingTextXView tvCoins;

  @NonNull
  public final HSingTextXView tvDesc;

  @NonNull
  public final HSingTextXView tvFollow;

  @NonNull
  public final HSingTextXView tvLevel;

  @NonNull
  public final HSingTextXView tvName;

  @NonNull
  public final HSingTextXView tvSubtitle;

  @NonNull
  public final HSingTextXView tvTag;

  @NonNull
  public final HSingTextXView tvTitle;

  @NonNull
  public final View vLine;

  @NonNull
  public final View vShadow;

  /**
   * Only this field is marked nullable, so callers should check it before use.
   */
  @Nullable
  public final GuardTypeBaseBinding userInfoLayout;

  /**
   * clSummary comes last, after the two plain views, although the other five ConstraintLayouts are
   * passed near the start. With eight HSingTextXView and six ConstraintLayout parameters in fixed
   * positions, a misordered call still compiles and wires the wrong views.
   */
  protected UserProfileBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      HSingTextXView tvTitle, ConstraintLayout clHeader, ConstraintLayout clBody,
      ConstraintLayout clFooter, ConstraintLayout clActions, ConstraintLayout clPanel,
      GuardTypeBaseBinding userInfoLayout, HeadPortraitView avatarMain,
      HeadPortraitView avatarSecondary, ImageView ivBadge, ImageView ivFlag, ImageView ivIcon,
      NoDataView2 noDataView, RecyclerView rvTop, RecyclerView rvBottom, ScrollView scrollMain,
      HSingTextXView tvName, HSingTextXView tvLevel, HSingTextXView tvSubtitle,
      HSingTextXView tvFollow, HSingTextXView tvDesc, HSingTextXView tvTag, HSingTextXView tvCoins,
      View vLine, View vShadow, ConstraintLayout clSummary) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvTitle = tvTitle;
    this.clHeader = clHeader;
    this.clBody = clBody;
    this.clFooter = clFooter;
    this.clActions = clActions;
    this.clPanel = clPanel;
    this.userInfoLayout = userInfoLayout;
    // Registers the include as contained in this binding right after the field is assigned.
    setContainedBinding(this.userInfoLayout);
    this.avatarMain = avatarMain;
    this.avatarSecondary = avatarSecondary;
    this.ivBadge = ivBadge;
    this.ivFlag = ivFlag;
    this.ivIcon = ivIcon;
    this.noDataView = noDataView;
    this.rvTop = rvTop;
    this.rvBottom = rvBottom;
    this.scrollMain = scrollMain;
    this.tvName = tvName;
    this.tvLevel = tvLevel;
    this.tvSubtitle = tvSubtitle;
    this.tvFollow = tvFollow;
    this.tvDesc = tvDesc;
    this.tvTag = tvTag;
    this.tvCoins = tvCoins;
    this.vLine = vLine;
    this.vShadow = vShadow;
    this.clSummary = clSummary;
  }
}
