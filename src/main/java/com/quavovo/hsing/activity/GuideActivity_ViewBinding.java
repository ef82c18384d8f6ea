/*
 * Connects GuideActivity's bound fields and its click method to the views of a layout. The
 * constructor looks up each required view in source and assigns the three fields. Each of the five
 * clickable views gets a DebouncingOnClickListener that forwards to onViewClicked. Those views are
 * kept so unbind can detach their listeners. unbind clears the fields and listeners, and a second
 * call throws.
 */
package com.quavovo.hsing.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;

public class GuideActivity_ViewBinding implements Unbinder {
  /**
   * A null target marks the bindings as already cleared.
   */
  private GuideActivity target;

  private View viewUserProtocol;

  private View viewLoginOther;

  private View viewLoginFb;

  private View viewLoginGoogle;

  private View viewLoginPhone;

  public GuideActivity_ViewBinding(final GuideActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view has another type;
    // the quoted text names the binding in that error.
    target.mFbText = Utils.findRequiredViewAsType(source, R.id.fb_btn, "field 'mFbText'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.user_protocol_tv, "field 'mUserProtocolTv' and method 'onViewClicked'");
    target.mUserProtocolTv = Utils.castView(view, R.id.user_protocol_tv, "field 'mUserProtocolTv'", TextView.class);
    viewUserProtocol = view;
    // The debouncing listener ignores a click that arrives right after another one, so a double
    // tap does not start two login flows.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_by_other, "field 'mLoginOtherBtn' and method 'onViewClicked'");
    target.mLoginOtherBtn = Utils.castView(view, R.id.login_by_other, "field 'mLoginOtherBtn'", ImageView.class);
    viewLoginOther = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views bound only to the method are not stored in the activity. They are kept here just so
    // unbind can remove their listeners.
    view = Utils.findRequiredView(source, R.id.login_by_fb, "method 'onViewClicked'");
    viewLoginFb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_by_google, "method 'onViewClicked'");
    viewLoginGoogle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_by_phone, "method 'onViewClicked'");
    viewLoginPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    GuideActivity target = this.target;
    // A second unbind throws instead of running on null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFbText = null;
    target.mUserProtocolTv = null;
    target.mLoginOtherBtn = null;

    viewUserProtocol.setOnClickListener(null);
    viewUserProtocol = null;
    viewLoginOther.setOnClickListener(null);
    viewLoginOther = null;
    viewLoginFb.setOnClickListener(null);
    viewLoginFb = null;
    viewLoginGoogle.setOnClickListener(null);
    viewLoginGoogle = null;
    viewLoginPhone.setOnClickListener(null);
    viewLoginPhone = null;
  }
}
