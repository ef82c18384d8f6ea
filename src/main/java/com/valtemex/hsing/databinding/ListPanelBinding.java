/*
 * Declares the view fields of a list panel layout: three images, four texts, a container and a
 * list, plus a click listener for subclasses to bind. The constructor stores each located view in
 * a generic field and then copies five of them into a second set of named fields. Each pair refers
 * to the same view object, so either name can be used.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.HSingTextXView;

public abstract class ListPanelBinding extends ViewDataBinding {
  protected View.OnClickListener mClickListener;

  protected ListPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconOne, ImageView iconTwo, ImageView iconThree, HSingTextXView textOne,
      LinearLayout container, RecyclerView list, HSingTextXView textTwo, HSingTextXView textThree,
      HSingTextXView textFour) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconOne = iconOne;
    this.iconTwo = iconTwo;
    this.iconThree = iconThree;
    this.textOne = textOne;
    this.container = container;
    this.list = list;
    this.textTwo = textTwo;
    this.textThree = textThree;
    this.textFour = textFour;
    // These five assignments alias existing views rather than adding new ones. ivAvatar is
    // iconOne, ivCancel is iconThree, lyFocus is container, rvRecommend is list and tvAnchorName
    // is textTwo.
    this.ivAvatar = this.iconOne;
    this.ivCancel = this.iconThree;
    this.lyFocus = this.container;
    this.rvRecommend = this.list;
    this.tvAnchorName = this.textTwo;
  }

  public final ImageView iconOne;

  public final ImageView iconTwo;

  public final ImageView iconThree;

  public final HSingTextXView textOne;

  public final LinearLayout container;

  public final RecyclerView list;

  public final HSingTextXView textTwo;

  public final HSingTextXView textThree;

  public final HSingTextXView textFour;

  /**
   * Same object as iconOne, assigned in the constructor.
   */
  public final ImageView ivAvatar;

  public final ImageView ivCancel;

  public final LinearLayout lyFocus;

  public final RecyclerView rvRecommend;

  public final HSingTextXView tvAnchorName;

  public abstract void setClickListener(View.OnClickListener clickListener);
}
