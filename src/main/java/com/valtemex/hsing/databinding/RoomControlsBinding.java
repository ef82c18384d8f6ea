/*
 * Abstract binding that exposes 18 views of one layout as final public fields. They are two
 * spaces, a title text, an avatar image, nine icon images named One to Nine, four layout
 * containers and a divider. It declares no variables and no bind helpers. A concrete subclass
 * builds it and passes each view to the protected constructor, which stores them by position.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;

public abstract class RoomControlsBinding extends ViewDataBinding {

  @NonNull
  public final Space spaceTop;

  @NonNull
  public final LinearLayout layoutBottom;

  @NonNull
  public final HSingTextXView textTitle;

  @NonNull
  public final ImageView imageAvatar;

  @NonNull
  public final ConstraintLayout layoutInfo;

  @NonNull
  public final ImageView imageIconOne;

  @NonNull
  public final ImageView imageIconTwo;

  @NonNull
  public final ImageView imageIconThree;

  @NonNull
  public final ImageView imageIconFour;

  @NonNull
  public final ImageView imageIconFive;

  @NonNull
  public final ImageView imageIconSix;

  @NonNull
  public final ImageView imageIconSeven;

  @NonNull
  public final ImageView imageIconEight;

  @NonNull
  public final ImageView imageIconNine;

  @NonNull
  public final RelativeLayout layoutRelative;

  @NonNull
  public final ConstraintLayout layoutMain;

  @NonNull
  public final View viewDivider;

  @NonNull
  public final Space spaceBottom;

  /**
   * Nine ImageView parameters follow imageAvatar, and the compiler can't catch two of them
   * swapped, so a subclass must keep One to Nine in sequence. The two Space parameters come first
   * and last and have the same risk. _localFieldCount goes to ViewDataBinding, which sizes its
   * slots for observed fields from it.
   */
  protected RoomControlsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Space spaceTop, LinearLayout layoutBottom, HSingTextXView textTitle, ImageView imageAvatar,
      ConstraintLayout layoutInfo, ImageView imageIconOne, ImageView imageIconTwo,
      ImageView imageIconThree, ImageView imageIconFour, ImageView imageIconFive,
      ImageView imageIconSix, ImageView imageIconSeven, ImageView imageIconEight,
      ImageView imageIconNine, RelativeLayout layoutRelative, ConstraintLayout layoutMain,
      View viewDivider, Space spaceBottom) {
    super(_bindingComponent, _root, _localFieldCount);
    this.spaceTop = spaceTop;
    this.layoutBottom = layoutBottom;
    this.textTitle = textTitle;
    this.imageAvatar = imageAvatar;
    this.layoutInfo = layoutInfo;
    this.imageIconOne = imageIconOne;
    this.imageIconTwo = imageIconTwo;
    this.imageIconThree = imageIconThree;
    this.imageIconFour = imageIconFour;
    this.imageIconFive = imageIconFive;
    this.imageIconSix = imageIconSix;
    this.imageIconSeven = imageIconSeven;
    this.imageIconEight = imageIconEight;
    this.imageIconNine = imageIconNine;
    this.layoutRelative = layoutRelative;
    this.layoutMain = layoutMain;
    this.viewDivider = viewDivider;
    this.spaceBottom = spaceBottom;
  }
}
