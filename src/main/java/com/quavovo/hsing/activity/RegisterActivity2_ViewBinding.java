/*
 * Binds RegisterActivity2's four views from the inflated layout. Clicks on the password checkbox
 * and the register button go to onViewClicked through ButterKnife's debouncing listener. unbind
 * clears the fields and listeners and works only once.
 */
package com.quavovo.hsing.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterActivity2_ViewBinding implements Unbinder {
  private RegisterActivity2 target;

  private View viewPasswordCanSee;

  private View viewRegister;

  public RegisterActivity2_ViewBinding(RegisterActivity2 target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, naming the
    // quoted field in the message.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mPasswordEdit = Utils.findRequiredViewAsType(source, com.valtemex.hsing.R.id.password_edit, "field 'mPasswordEdit'", EditText.class);
    view = Utils.findRequiredView(source, com.valtemex.hsing.R.id.password_can_see, "field 'mPasswordCanSee' and method 'onViewClicked'");
    target.mPasswordCanSee = Utils.castView(view, com.valtemex.hsing.R.id.password_can_see, "field 'mPasswordCanSee'", CheckBox.class);
    // Kept so unbind can remove the listener later.
    viewPasswordCanSee = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, com.valtemex.hsing.R.id.register, "field 'mRegister' and method 'onViewClicked'");
    target.mRegister = Utils.castView(view, com.valtemex.hsing.R.id.register, "field 'mRegister'", TextView.class);
    viewRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * A second call throws, because target was nulled on the first call.
   */
  @Override
  public void unbind() {
    RegisterActivity2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mPasswordEdit = null;
    target.mPasswordCanSee = null;
    target.mRegister = null;

    viewPasswordCanSee.setOnClickListener(null);
    viewPasswordCanSee = null;
    viewRegister.setOnClickListener(null);
    viewRegister = null;
  }
}
