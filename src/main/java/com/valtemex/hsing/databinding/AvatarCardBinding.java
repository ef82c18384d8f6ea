/*
 * Holds, as final fields, the views of an avatar card layout that a subclass hands to the
 * protected constructor. Seven views arrive as arguments, and six more fields are second names for
 * some of them, so each such pair refers to one and the same view object.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LinearGradientImageView;
import com.quavovo.hsing.views.RoundImageView1;

public abstract class AvatarCardBinding extends ViewDataBinding {
  public final ConstraintLayout rootLayout;

  public final ImageView headdressImage;

  public final LinearGradientImageView rankImageview;

  public final RoundImageView1 riv1;

  public final HSingTextXView snoContent;

  public final HSingTextXView snoLv;

  public final HSingTextXView snoRank;

  public final RoundImageView1 avatarImage;

  public final ImageView badgeIcon;

  public final LinearGradientImageView gradientImage;

  public final HSingTextXView infoText;

  public final HSingTextXView levelText;

  public final HSingTextXView nameText;

  protected AvatarCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, ImageView headdressImage,
      LinearGradientImageView rankImageview, RoundImageView1 riv1, HSingTextXView snoContent,
      HSingTextXView snoLv, HSingTextXView snoRank) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.headdressImage = headdressImage;
    this.rankImageview = rankImageview;
    this.riv1 = riv1;
    this.snoContent = snoContent;
    this.snoLv = snoLv;
    this.snoRank = snoRank;
    // No new view is stored from here on: avatarImage is riv1, badgeIcon is headdressImage, and so
    // on. A change made through either name, such as text, visibility or a listener, lands on the
    // same view. These lines read fields set just above, so they must stay after those
    // assignments.
    this.avatarImage = this.riv1;
    this.badgeIcon = this.headdressImage;
    this.gradientImage = this.rankImageview;
    this.infoText = this.snoRank;
    this.levelText = this.snoLv;
    this.nameText = this.snoContent;
  }
}
