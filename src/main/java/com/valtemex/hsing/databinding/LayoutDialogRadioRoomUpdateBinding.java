package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialogView;

/**
 * Binding for layout_dialog_radio_room_update under the names its users read. Each alias holds the
 * same view as the LoadingContentBinding field it is set from.
 */
public abstract class LayoutDialogRadioRoomUpdateBinding extends LoadingContentBinding {
  public final ImageView close;

  public final HSingTextXView confirm;

  public final HSingTextXView content;

  public final LoadingDialogView loading;

  public final HSingTextXView title;

  protected LayoutDialogRadioRoomUpdateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivIcon, HSingTextXView tvTitle, ConstraintLayout layoutContent,
      HSingTextXView tvSubtitle, LoadingDialogView loadingView, HSingTextXView tvFooter) {
    super(_bindingComponent, _root, _localFieldCount, ivIcon, tvTitle, layoutContent,
        tvSubtitle, loadingView, tvFooter);
    this.close = ivIcon;
    this.confirm = tvTitle;
    this.content = tvSubtitle;
    this.loading = loadingView;
    this.title = tvFooter;
  }
}
