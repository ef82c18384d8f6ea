/*
 * Declares the cover screen's views as public final fields: texts, icons, cards, masks, a loading
 * view and an upload button. It also holds a protected click listener, which subclasses fill
 * through setClickListener and attach to the clickable views. The constructor only copies each
 * passed view into its field.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialogView;

public abstract class CoverBinding extends ViewDataBinding {
  public final HSingTextXView auditDescText;

  public final HSingTextXView auditGuideText;

  public final ImageView addCoverIcon;

  public final ImageView auditIcon;

  public final ImageView currentCoverIcon;

  public final LoadingDialogView loadingView;

  public final FrameLayout currentCoverContainer;

  public final CardView auditingCard;

  public final CardView currentCoverCard;

  public final LinearLayout addCoverLayout;

  public final View auditMask;

  public final View currentMask;

  public final HSingTextXView auditingText;

  public final HSingTextXView uploadCoverButton;

  /**
   * Null until setClickListener is called; it is read during the next bind pass.
   */
  protected View.OnClickListener clickListener;

  protected CoverBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HSingTextXView auditDescText, HSingTextXView auditGuideText, ImageView addCoverIcon,
      ImageView auditIcon, ImageView currentCoverIcon, LoadingDialogView loadingView,
      FrameLayout currentCoverContainer, CardView auditingCard, CardView currentCoverCard,
      LinearLayout addCoverLayout, View auditMask, View currentMask, HSingTextXView auditingText,
      HSingTextXView uploadCoverButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.auditDescText = auditDescText;
    this.auditGuideText = auditGuideText;
    this.addCoverIcon = addCoverIcon;
    this.auditIcon = auditIcon;
    this.currentCoverIcon = currentCoverIcon;
    this.loadingView = loadingView;
    this.currentCoverContainer = currentCoverContainer;
    this.auditingCard = auditingCard;
    this.currentCoverCard = currentCoverCard;
    this.addCoverLayout = addCoverLayout;
    this.auditMask = auditMask;
    this.currentMask = currentMask;
    this.auditingText = auditingText;
    this.uploadCoverButton = uploadCoverButton;
  }

  /**
   * CoverBindingImpl stores the listener in the field above and schedules a rebind that attaches
   * it.
   */
  public abstract void setClickListener(View.OnClickListener clickListener);
}
