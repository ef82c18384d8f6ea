/*
 * Holds the views of the cherish profile layout as public final fields: a nameplate, a head
 * portrait, several constraint containers, two icons and a set of label and value texts. The
 * constructor stores each passed view once. It then points a second set of fields at those same
 * objects, so both names refer to one view and a change made through either is visible through the
 * other. No bind method is declared; instances come only from a subclass constructor.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.CherishNameplateView;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;

public abstract class CherishProfileBinding extends ViewDataBinding {
  public final CherishNameplateView nameplateView;

  public final ConstraintLayout rootLayout;

  public final ConstraintLayout fansContainer;

  public final ConstraintLayout listContainer;

  public final ConstraintLayout scoreContainer;

  public final ConstraintLayout nickContainer;

  public final HeadPortraitView headPortrait;

  public final ImageView hostHelpIcon;

  public final ImageView superGroupIcon;

  public final HSingTextXView nickText;

  public final HSingTextXView fansLabel;

  public final HSingTextXView scoreValue;

  public final HSingTextXView listLabel;

  public final HSingTextXView fansValue;

  public final HSingTextXView scoreLabel;

  public final HSingTextXView listValue;

  public final HSingTextXView superGroupLabel;

  /**
   * From here on the fields are not constructor parameters; each one is assigned from a field
   * above at the end of the constructor.
   */
  public final CherishNameplateView cherishNameplate;

  public final HeadPortraitView headCherish;

  public final ImageView ivCherishHostHelp;

  public final ImageView ivCherishSuperGroup;

  public final HSingTextXView nickLayoutCherish;

  public final HSingTextXView tvCherishFansValue;

  public final HSingTextXView tvCherishListValue;

  public final HSingTextXView tvCherishScoreValue;

  public final HSingTextXView tvCherishSuperGroupList;

  /**
   * Receives each view already cast by the subclass, and passes _localFieldCount to
   * ViewDataBinding unchanged.
   */
  protected CherishProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CherishNameplateView nameplateView, ConstraintLayout rootLayout,
      ConstraintLayout fansContainer, ConstraintLayout listContainer,
      ConstraintLayout scoreContainer, ConstraintLayout nickContainer, HeadPortraitView headPortrait,
      ImageView hostHelpIcon, ImageView superGroupIcon, HSingTextXView nickText,
      HSingTextXView fansLabel, HSingTextXView scoreValue, HSingTextXView listLabel,
      HSingTextXView fansValue, HSingTextXView scoreLabel, HSingTextXView listValue,
      HSingTextXView superGroupLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nameplateView = nameplateView;
    this.rootLayout = rootLayout;
    this.fansContainer = fansContainer;
    this.listContainer = listContainer;
    this.scoreContainer = scoreContainer;
    this.nickContainer = nickContainer;
    this.headPortrait = headPortrait;
    this.hostHelpIcon = hostHelpIcon;
    this.superGroupIcon = superGroupIcon;
    this.nickText = nickText;
    this.fansLabel = fansLabel;
    this.scoreValue = scoreValue;
    this.listLabel = listLabel;
    this.fansValue = fansValue;
    this.scoreLabel = scoreLabel;
    this.listValue = listValue;
    this.superGroupLabel = superGroupLabel;
    // Each alias reads a field assigned above, so this block has to stay after those assignments.
    this.cherishNameplate = this.nameplateView;
    this.headCherish = this.headPortrait;
    this.ivCherishHostHelp = this.hostHelpIcon;
    this.ivCherishSuperGroup = this.superGroupIcon;
    this.nickLayoutCherish = this.nickText;
    this.tvCherishFansValue = this.scoreValue;
    this.tvCherishListValue = this.fansValue;
    this.tvCherishScoreValue = this.listValue;
    this.tvCherishSuperGroupList = this.superGroupLabel;
  }
}
