/*
 * Connects AccountLoginActivity's fields to views in a layout tree and sends the clicks of every
 * clickable view to target.onViewClicked. The constructor looks up each view by id and stores it
 * in the activity's field. It also keeps its own reference to each clickable view so unbind can
 * remove the listeners later. unbind clears the activity fields and listeners, and it may be
 * called only once.
 */
package com.quavovo.hsing.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;

public class AccountLoginActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, which is how a second unbind is detected.
   */
  private AccountLoginActivity target;

  /**
   * These references are kept only to detach listeners in unbind. The Facebook and Google buttons
   * exist only here, because the activity has no fields for them.
   */
  private View viewFindPassword;

  private View viewCountryCode;

  private View viewLogin;

  private View viewDeletePhone;

  private View viewDeletePassword;

  private View viewLoginByOther;

  private View viewLoginByFb;

  private View viewLoginByGoogle;

  /**
   * Each lookup throws if the id is missing from source or the view has another type. The quoted
   * description names the field or method in that error.
   */
  public AccountLoginActivity_ViewBinding(final AccountLoginActivity target, View source) {
    this.target = target;

    View view;
    target.mClPhone = Utils.findRequiredViewAsType(source, R.id.cl_phone, "field 'mClPhone'", ConstraintLayout.class);
    target.mClPassword = Utils.findRequiredViewAsType(source, R.id.cl_password, "field 'mClPassword'", ConstraintLayout.class);
    target.mPhoneEt = Utils.findRequiredViewAsType(source, R.id.activity_account_login_phone_number, "field 'mPhoneEt'", EditText.class);
    target.mPasswdEt = Utils.findRequiredViewAsType(source, R.id.activity_account_login_password, "field 'mPasswdEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.activity_account_login_forget_password_tv, "field 'mFindPasswordTv' and method 'onViewClicked'");
    target.mFindPasswordTv = Utils.castView(view, R.id.activity_account_login_forget_password_tv, "field 'mFindPasswordTv'", HSingTextXView.class);
    viewFindPassword = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still pending,
    // so rapid taps reach onViewClicked once. All views share onViewClicked, which tells them
    // apart by v.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_choose_country_code, "field 'mCountryCodeTv' and method 'onViewClicked'");
    target.mCountryCodeTv = Utils.castView(view, R.id.tv_choose_country_code, "field 'mCountryCodeTv'", HSingTextXView.class);
    viewCountryCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // A Group gets no click handler, so no reference is kept for it.
    target.mGroupPassword = Utils.findRequiredViewAsType(source, R.id.group_password, "field 'mGroupPassword'", Group.class);
    view = Utils.findRequiredView(source, R.id.activity_account_login_btn_login, "field 'mLoginBtn' and method 'onViewClicked'");
    target.mLoginBtn = Utils.castView(view, R.id.activity_account_login_btn_login, "field 'mLoginBtn'", HSingTextXView.class);
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_account_login_btn_delete_phone_number, "field 'mDeletePhoneBtn' and method 'onViewClicked'");
    target.mDeletePhoneBtn = Utils.castView(view, R.id.activity_account_login_btn_delete_phone_number, "field 'mDeletePhoneBtn'", Button.class);
    viewDeletePhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_account_login_btn_delete_password, "field 'mDeletePasswdBtn' and method 'onViewClicked'");
    target.mDeletePasswdBtn = Utils.castView(view, R.id.activity_account_login_btn_delete_password, "field 'mDeletePasswdBtn'", Button.class);
    viewDeletePassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_by_other, "field 'mLoginByOther' and method 'onViewClicked'");
    target.mLoginByOther = Utils.castView(view, R.id.login_by_other, "field 'mLoginByOther'", ImageView.class);
    viewLoginByOther = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // This view is bound only for its click, and no field on the activity receives it.
    view = Utils.findRequiredView(source, R.id.login_by_fb, "method 'onViewClicked'");
    viewLoginByFb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_by_google, "method 'onViewClicked'");
    viewLoginByGoogle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    AccountLoginActivity target = this.target;
    // A second call fails here instead of quietly clearing references that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Activity fields are cleared first. Detaching each listener afterwards lets the views release
    // the anonymous listeners that hold target.
    target.mClPhone = null;
    target.mClPassword = null;
    target.mPhoneEt = null;
    target.mPasswdEt = null;
    target.mFindPasswordTv = null;
    target.mCountryCodeTv = null;
    target.mGroupPassword = null;
    target.mLoginBtn = null;
    target.mDeletePhoneBtn = null;
    target.mDeletePasswdBtn = null;
    target.mLoginByOther = null;

    viewFindPassword.setOnClickListener(null);
    viewFindPassword = null;
    viewCountryCode.setOnClickListener(null);
    viewCountryCode = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewDeletePhone.setOnClickListener(null);
    viewDeletePhone = null;
    viewDeletePassword.setOnClickListener(null);
    viewDeletePassword = null;
    viewLoginByOther.setOnClickListener(null);
    viewLoginByOther = null;
    viewLoginByFb.setOnClickListener(null);
    viewLoginByFb = null;
    viewLoginByGoogle.setOnClickListener(null);
    viewLoginByGoogle = null;
  }
}
