/*
 * Holds a root and three further ConstraintLayouts, three HeadPortraitViews, three
 * DrawableCenterTextViews, four HSingTextXViews and three UserNickTextViews, each stored once by
 * the constructor. The class declares no variables, setters or second names.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.DrawableCenterTextView;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.UserNickTextView;

public abstract class SeatGridBinding extends ViewDataBinding {
  public final ConstraintLayout rootLayout;

  public final ConstraintLayout leftLayout;

  public final ConstraintLayout centerLayout;

  public final ConstraintLayout rightLayout;

  public final HeadPortraitView avatarOne;

  public final HeadPortraitView avatarTwo;

  public final HeadPortraitView avatarThree;

  public final DrawableCenterTextView actionOne;

  public final DrawableCenterTextView actionTwo;

  public final DrawableCenterTextView actionThree;

  public final HSingTextXView textOne;

  public final HSingTextXView textTwo;

  public final HSingTextXView textThree;

  public final HSingTextXView textFour;

  public final UserNickTextView nickOne;

  public final UserNickTextView nickTwo;

  public final UserNickTextView nickThree;

  /**
   * Parameters are positional and come in runs of one type (layouts, avatars, actions, texts,
   * nicks), so a swap within a run compiles but binds the wrong view. Callers must keep
   * rootLayout, leftLayout, centerLayout, rightLayout first, then the One, Two, Three order within
   * each later run.
   */
  protected SeatGridBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, ConstraintLayout leftLayout, ConstraintLayout centerLayout,
      ConstraintLayout rightLayout, HeadPortraitView avatarOne, HeadPortraitView avatarTwo,
      HeadPortraitView avatarThree, DrawableCenterTextView actionOne,
      DrawableCenterTextView actionTwo, DrawableCenterTextView actionThree,
      HSingTextXView textOne, HSingTextXView textTwo, HSingTextXView textThree,
      HSingTextXView textFour, UserNickTextView nickOne, UserNickTextView nickTwo,
      UserNickTextView nickThree) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.leftLayout = leftLayout;
    this.centerLayout = centerLayout;
    this.rightLayout = rightLayout;
    this.avatarOne = avatarOne;
    this.avatarTwo = avatarTwo;
    this.avatarThree = avatarThree;
    this.actionOne = actionOne;
    this.actionTwo = actionTwo;
    this.actionThree = actionThree;
    this.textOne = textOne;
    this.textTwo = textTwo;
    this.textThree = textThree;
    this.textFour = textFour;
    this.nickOne = nickOne;
    this.nickTwo = nickTwo;
    this.nickThree = nickThree;
  }
}
