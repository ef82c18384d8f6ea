/*
 * Connects TipBindPhoneDialog's annotated fields and click method to views in the inflated layout,
 * and disconnects them in unbind. Each required lookup throws an exception naming the field if the
 * id is missing or the view has the wrong type. Cancel and confirm get debouncing click listeners
 * that call onViewClicked, and those two views are kept so unbind can remove their listeners.
 */
package com.quavovo.hsing.views;

import android.view.View;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TipBindPhoneDialog_ViewBinding implements Unbinder {
  private TipBindPhoneDialog target;

  private View cancelView;

  private View confirmView;

  public TipBindPhoneDialog_ViewBinding(TipBindPhoneDialog target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, com.valtemex.hsing.R.id.title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, com.valtemex.hsing.R.id.cancel, "field 'mCancel' and method 'onViewClicked'");
    target.mCancel = Utils.castView(view, com.valtemex.hsing.R.id.cancel, "field 'mCancel'", TextView.class);
    cancelView = view;
    // The debouncing listener ignores repeat taps that arrive before it re-enables itself on the
    // main thread, so a fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, com.valtemex.hsing.R.id.confirm, "field 'mConfirm' and method 'onViewClicked'");
    target.mConfirm = Utils.castView(view, com.valtemex.hsing.R.id.confirm, "field 'mConfirm'", TextView.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mPs = Utils.findRequiredViewAsType(source, com.valtemex.hsing.R.id.ps, "field 'mPs'", TextView.class);
  }

  @Override
  public void unbind() {
    TipBindPhoneDialog target = this.target;
    // A second call throws, since the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mCancel = null;
    target.mConfirm = null;
    target.mPs = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
