/*
 * Holds the views of a gift card layout together with six bindable variables: five nullable
 * Boolean show flags and a click handler. The constructor stores the views it is given and then
 * re-exposes most of them under second names, so several fields point at one view. The setters are
 * abstract, so any storing or rebinding happens in a concrete subclass. The getters only read back
 * the protected fields.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.RoundImageView1;

public abstract class GiftCardBinding extends ViewDataBinding {
  public final ImageView coverImage;

  public final ConstraintLayout contentLayout;

  public final Group badgeGroup;

  public final RoundImageView1 avatarImage;

  public final ImageView badgeIcon;

  public final RecyclerView giftList;

  public final ImageView borderImage;

  public final HSingTextXView nameText;

  public final HSingTextXView levelText;

  public final HSingTextXView countText;

  public final HSingTextXView timeText;

  public final HSingTextXView tipText;

  public final HSingTextXView rankText;

  public final ImageView giftIcon;

  public final HSingTextXView statTextOne;

  public final HSingTextXView statTextTwo;

  public final HSingTextXView statTextThree;

  public final HSingTextXView statTextFour;

  public final HSingTextXView statTextFive;

  public final RecyclerView innerDetailRecyclerView;

  public final ImageView innerGoldIcon;

  public final HSingTextXView innerGoldNum;

  public final HSingTextXView innerInfo;

  public final HSingTextXView innerStatus;

  public final HSingTextXView innerTips;

  public final HSingTextXView innerTitleFrom;

  public final HSingTextXView titleFrom;

  public final HSingTextXView viewDetails;

  public final HSingTextXView open;

  public final HSingTextXView joinFocus;

  public final HSingTextXView joinCondition;

  public final HSingTextXView joinTip;

  public final HSingTextXView later;

  public final RoundImageView1 roundImage;

  /**
   * The show flags are boxed Booleans, so each has a third state, null, until something assigns
   * it.
   */
  protected Boolean mShowCover;

  protected Boolean mShowBadge;

  protected Boolean mShowBorder;

  protected Boolean mShowGift;

  protected Boolean mShowStats;

  /**
   * Like the flags, this handler is null until assigned, and this class only reads it back through
   * getClickHandler.
   */
  protected View.OnClickListener mClickHandler;

  /**
   * Arguments are positional and many share the type HSingTextXView, so passing two of them in
   * swapped order compiles but wires the wrong views.
   */
  protected GiftCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView coverImage, ConstraintLayout contentLayout, Group badgeGroup,
      RoundImageView1 avatarImage, ImageView badgeIcon, RecyclerView giftList,
      ImageView borderImage, HSingTextXView nameText, HSingTextXView levelText,
      HSingTextXView countText, HSingTextXView timeText, HSingTextXView tipText,
      HSingTextXView rankText, ImageView giftIcon, HSingTextXView statTextOne,
      HSingTextXView statTextTwo, HSingTextXView statTextThree, HSingTextXView statTextFour,
      HSingTextXView statTextFive) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coverImage = coverImage;
    this.contentLayout = contentLayout;
    this.badgeGroup = badgeGroup;
    this.avatarImage = avatarImage;
    this.badgeIcon = badgeIcon;
    this.giftList = giftList;
    this.borderImage = borderImage;
    this.nameText = nameText;
    this.levelText = levelText;
    this.countText = countText;
    this.timeText = timeText;
    this.tipText = tipText;
    this.rankText = rankText;
    this.giftIcon = giftIcon;
    this.statTextOne = statTextOne;
    this.statTextTwo = statTextTwo;
    this.statTextThree = statTextThree;
    this.statTextFour = statTextFour;
    this.statTextFive = statTextFive;
    // These assignments alias views already stored above. For example, open and statTextOne are
    // one object, as are innerGoldIcon and borderImage. Both joinCondition and later refer to
    // statTextThree.
    this.innerDetailRecyclerView = this.giftList;
    this.innerGoldIcon = this.borderImage;
    this.innerGoldNum = this.nameText;
    this.innerInfo = this.levelText;
    this.innerStatus = this.countText;
    this.innerTips = this.timeText;
    this.innerTitleFrom = this.tipText;
    this.titleFrom = this.rankText;
    this.viewDetails = this.statTextFour;
    this.open = this.statTextOne;
    this.joinFocus = this.statTextTwo;
    this.joinCondition = this.statTextThree;
    this.joinTip = this.statTextFive;
    this.later = this.statTextThree;
    this.roundImage = this.avatarImage;
  }

  /**
   * Declared without a body, so the work behind each setter lies in the concrete subclass.
   */
  public abstract void setShowCover(Boolean showCover);

  public abstract void setShowBadge(Boolean showBadge);

  public abstract void setShowBorder(Boolean showBorder);

  public abstract void setShowGift(Boolean showGift);

  public abstract void setShowStats(Boolean showStats);

  public abstract void setClickHandler(View.OnClickListener clickHandler);

  /**
   * Each getter returns its field directly, and a caller that unboxes a null flag to boolean gets
   * a NullPointerException.
   */
  public Boolean getShowCover() {
    return mShowCover;
  }

  public Boolean getShowBadge() {
    return mShowBadge;
  }

  public Boolean getShowBorder() {
    return mShowBorder;
  }

  public Boolean getShowGift() {
    return mShowGift;
  }

  public Boolean getShowStats() {
    return mShowStats;
  }

  public View.OnClickListener getClickHandler() {
    return mClickHandler;
  }
}
