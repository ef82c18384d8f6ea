/*
 * Exposes the views of the item_cherish_joined layout as final public fields, so callers can reach
 * the seek bar, switch, avatar, nameplate and text views without looking each one up by id. The
 * protected constructor receives every view already resolved and stores each one in its field by
 * position. bind and bindWithComponent attach an existing inflated view by passing that layout id
 * to the data binding library and casting the result to this type.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.views.CherishNameplateView;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.ShadowLayout;

public abstract class CherishJoinedItemBinding extends ViewDataBinding {

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final HSingTextXView textName;

  @NonNull
  public final CherishNameplateView nameplateView;

  @NonNull
  public final ConstraintLayout layoutContent;

  @NonNull
  public final ConstraintLayout layoutAction;

  @NonNull
  public final HeadPortraitView avatarView;

  @NonNull
  public final ShadowLayout shadowLayout;

  @NonNull
  public final SwitchButton switchButton;

  @NonNull
  public final HSingTextXView textLabel;

  @NonNull
  public final HSingTextXView textCount;

  @NonNull
  public final HSingTextXView textRank;

  @NonNull
  public final HSingTextXView textDate;

  @NonNull
  public final HSingTextXView textStatus;

  @NonNull
  public final HSingTextXView textValue;

  /**
   * _localFieldCount goes straight to ViewDataBinding, which sizes its slots for observed fields
   * from it. Seven of the view parameters share the HSingTextXView type, so swapping two of them
   * still compiles but puts a view in the wrong field (for example textRank in place of textDate).
   * A subclass must keep this parameter order.
   */
  protected CherishJoinedItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SeekBar seekBar, HSingTextXView textName, CherishNameplateView nameplateView,
      ConstraintLayout layoutContent, ConstraintLayout layoutAction, HeadPortraitView avatarView,
      ShadowLayout shadowLayout, SwitchButton switchButton, HSingTextXView textLabel,
      HSingTextXView textCount, HSingTextXView textRank, HSingTextXView textDate,
      HSingTextXView textStatus, HSingTextXView textValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.seekBar = seekBar;
    this.textName = textName;
    this.nameplateView = nameplateView;
    this.layoutContent = layoutContent;
    this.layoutAction = layoutAction;
    this.avatarView = avatarView;
    this.shadowLayout = shadowLayout;
    this.switchButton = switchButton;
    this.textLabel = textLabel;
    this.textCount = textCount;
    this.textRank = textRank;
    this.textDate = textDate;
    this.textStatus = textStatus;
    this.textValue = textValue;
  }

  /**
   * Uses the app-wide default component, which is null unless DataBindingUtil.setDefaultComponent
   * has been called. The work is then done by bindWithComponent.
   */
  @NonNull
  public static CherishJoinedItemBinding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CherishJoinedItemBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the library building a binding for item_cherish_joined. The view passed
    // in must be the root of that layout.
    return (CherishJoinedItemBinding)ViewDataBinding.bind(component, view, R.layout.item_cherish_joined);
  }
}
