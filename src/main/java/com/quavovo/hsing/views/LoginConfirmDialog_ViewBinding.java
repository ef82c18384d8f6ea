/*
 * Finds the dialog's views in the source view and wires them into the LoginConfirmDialog target.
 * Title, cancel, confirm and login_by_other are assigned to target fields, and those last three
 * plus the fb and google views send their clicks to target.onViewClicked. The binding keeps each
 * clickable view so that unbind can detach its listener. unbind may be called once; it clears the
 * target fields and listeners, and a second call throws.
 */
package com.quavovo.hsing.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginConfirmDialog_ViewBinding implements Unbinder {
  private LoginConfirmDialog target;

  private View cancelView;

  private View confirmView;

  private View loginByOtherView;

  /**
   * The fb and google views have no target field, so these references are what unbind uses to
   * reach them.
   */
  private View loginByFbView;

  private View loginByGoogleView;

  public LoginConfirmDialog_ViewBinding(final LoginConfirmDialog target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    // The description string names the field and method in the error reported when the view is
    // missing from source.
    view = Utils.findRequiredView(source, com.valtemex.hsing.R.id.cancel, "field 'mCancel' and method 'onViewClicked'");
    target.mCancel = Utils.castView(view, com.valtemex.hsing.R.id.cancel, "field 'mCancel'", TextView.class);
    cancelView = view;
    // Debounced, so taps landing together reach onViewClicked once. All five views share that
    // handler, which tells them apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, com.valtemex.hsing.R.id.confirm, "field 'mConfirm' and method 'onViewClicked'");
    target.mConfirm = Utils.castView(view, com.valtemex.hsing.R.id.confirm, "field 'mConfirm'", TextView.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, com.valtemex.hsing.R.id.login_by_other, "field 'mLoginByOther' and method 'onViewClicked'");
    target.mLoginByOther = Utils.castView(view, com.valtemex.hsing.R.id.login_by_other, "field 'mLoginByOther'", ImageView.class);
    loginByOtherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Bound for clicks only: no target field receives this view.
    view = Utils.findRequiredView(source, com.valtemex.hsing.R.id.login_by_fb, "method 'onViewClicked'");
    loginByFbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, com.valtemex.hsing.R.id.login_by_google, "method 'onViewClicked'");
    loginByGoogleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    LoginConfirmDialog target = this.target;
    // target is nulled before clearing, so any later call finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mCancel = null;
    target.mConfirm = null;
    target.mLoginByOther = null;

    // Removing the listeners drops the views' links to the anonymous listeners, which hold target.
    cancelView.setOnClickListener(null);
    cancelView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
    loginByOtherView.setOnClickListener(null);
    loginByOtherView = null;
    loginByFbView.setOnClickListener(null);
    loginByFbView = null;
    loginByGoogleView.setOnClickListener(null);
    loginByGoogleView = null;
  }
}
