/*
 * Connects a PhoneRegisterDialog to its views. The constructor looks up the tip text and the
 * register button, then sends clicks on the register and cancel views to the dialog's single
 * onViewClicked handler. unbind undoes this and may run only once.
 */
package com.quavovo.hsing.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;

public class PhoneRegisterDialog_ViewBinding implements Unbinder {
  private PhoneRegisterDialog target;

  private View registerView;

  private View cancelView;

  /**
   * Each lookup fails if its id is missing under source, and the description string names the
   * field or method in that error.
   */
  public PhoneRegisterDialog_ViewBinding(PhoneRegisterDialog target, View source) {
    this.target = target;

    View view;
    target.mTips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'mTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.register, "field 'mRegister' and method 'onViewClicked'");
    target.mRegister = Utils.castView(view, R.id.register, "field 'mRegister'", TextView.class);
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The cancel view has no field on the dialog, so it is kept here only so that unbind can
    // remove its listener.
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onViewClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    PhoneRegisterDialog target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing views
    // that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTips = null;
    target.mRegister = null;

    registerView.setOnClickListener(null);
    registerView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
