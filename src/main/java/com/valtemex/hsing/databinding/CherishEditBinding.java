/*
 * Holds references to the views of an editing layout for data binding. The constructor takes
 * eleven views and stores each in its own final field. It then fills eight more fields that alias
 * some of those views, so two names can reach the same view object. The class is abstract, so
 * handling variables and running bindings is left to a subclass.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.CherishNameplateView;
import com.quavovo.hsing.views.HSingTextXView;

public abstract class CherishEditBinding extends ViewDataBinding {

  @NonNull
  public final CherishNameplateView nameplate;

  @NonNull
  public final ConstraintLayout layoutTop;

  @NonNull
  public final ConstraintLayout layoutBottom;

  @NonNull
  public final EditText nameInput;

  @NonNull
  public final EditText descInput;

  @NonNull
  public final View divider;

  @NonNull
  public final HSingTextXView titleView;

  @NonNull
  public final HSingTextXView subtitleView;

  @NonNull
  public final HSingTextXView hintView;

  @NonNull
  public final HSingTextXView tipView;

  @NonNull
  public final HSingTextXView actionView;

  public final HSingTextXView tvCherishEntryNumber;

  public final HSingTextXView tvCherishNameNumber;

  /**
   * Both tvConfirm and tvCherishSettingConfirm point to actionView, so a listener or text set
   * through either name changes that one view.
   */
  public final HSingTextXView tvConfirm;

  public final ConstraintLayout clCherishEntry;

  public final ConstraintLayout clCherishName;

  public final EditText edtCherishEntry;

  public final EditText edtCherishName;

  public final HSingTextXView tvCherishSettingConfirm;

  /**
   * Passes the component, root and local field count to ViewDataBinding, then stores the views by
   * position, so callers must supply them in exactly this parameter order.
   */
  protected CherishEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CherishNameplateView nameplate, ConstraintLayout layoutTop, ConstraintLayout layoutBottom,
      EditText nameInput, EditText descInput, View divider, HSingTextXView titleView,
      HSingTextXView subtitleView, HSingTextXView hintView, HSingTextXView tipView,
      HSingTextXView actionView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nameplate = nameplate;
    this.layoutTop = layoutTop;
    this.layoutBottom = layoutBottom;
    this.nameInput = nameInput;
    this.descInput = descInput;
    this.divider = divider;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.hintView = hintView;
    this.tipView = tipView;
    this.actionView = actionView;
    // The aliases read fields that were just assigned, so this block must stay after those
    // assignments. Moved above them, the code would not compile, because a final field would be
    // read before it is assigned.
    this.tvCherishEntryNumber = this.subtitleView;
    this.tvCherishNameNumber = this.hintView;
    this.tvConfirm = this.actionView;
    this.clCherishEntry = this.layoutTop;
    this.clCherishName = this.layoutBottom;
    this.edtCherishEntry = this.nameInput;
    this.edtCherishName = this.descInput;
    this.tvCherishSettingConfirm = this.actionView;
  }
}
