/*
 * Keeps typed references to the views of a selectable list item card: a check box, top and bottom
 * sections, a cover image, a nested list, a shadow container and three text views. Each of the
 * five extra fields is an alias assigned from one of the constructor's views, so code written
 * against either set of names drives the same widgets.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.ShadowLayout;

public abstract class ItemListBaseBinding extends ViewDataBinding {
  // views
  @NonNull
  public final CheckBox cbSelect;
  @NonNull
  public final ConstraintLayout layoutTop;
  @NonNull
  public final ConstraintLayout layoutBottom;
  @NonNull
  public final ImageView ivCover;
  @NonNull
  public final RecyclerView rvList;
  @NonNull
  public final ShadowLayout shadowLayout;
  @NonNull
  public final HSingTextXView tvTitle;
  @NonNull
  public final HSingTextXView tvSubtitle;
  @NonNull
  public final HSingTextXView tvAction;
  public final CheckBox cbAutoPay;
  public final ConstraintLayout clCherishHasNotSettled;
  public final ImageView ivCherishHelp;
  public final RecyclerView rvCherishFunction;
  public final HSingTextXView tvCherishJoinInWithCoin;

  protected ItemListBaseBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount, @NonNull CheckBox cbSelect, @NonNull ConstraintLayout layoutTop,
      @NonNull ConstraintLayout layoutBottom, @NonNull ImageView ivCover,
      @NonNull RecyclerView rvList, @NonNull ShadowLayout shadowLayout,
      @NonNull HSingTextXView tvTitle, @NonNull HSingTextXView tvSubtitle,
      @NonNull HSingTextXView tvAction) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbSelect = cbSelect;
    this.layoutTop = layoutTop;
    this.layoutBottom = layoutBottom;
    this.ivCover = ivCover;
    this.rvList = rvList;
    this.shadowLayout = shadowLayout;
    this.tvTitle = tvTitle;
    this.tvSubtitle = tvSubtitle;
    this.tvAction = tvAction;
    // Each alias copies a field assigned above it, so these lines must stay after those
    // assignments. The pairs are cbAutoPay=cbSelect, clCherishHasNotSettled=layoutTop,
    // ivCherishHelp=ivCover, rvCherishFunction=rvList and tvCherishJoinInWithCoin=tvAction;
    // layoutBottom, shadowLayout, tvTitle and tvSubtitle have no alias.
    this.cbAutoPay = this.cbSelect;
    this.clCherishHasNotSettled = this.layoutTop;
    this.ivCherishHelp = this.ivCover;
    this.rvCherishFunction = this.rvList;
    this.tvCherishJoinInWithCoin = this.tvAction;
  }
}
