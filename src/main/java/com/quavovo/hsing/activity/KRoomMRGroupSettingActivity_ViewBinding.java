/*
 * Connects the group settings screen's eight views to the activity's fields and forwards confirm
 * clicks to onViewClicked through a debouncing listener. unbind nulls every field, detaches the
 * listener and throws if it is called again. Each lookup throws with a message naming the field if
 * the view is missing or is not of the expected type, so the check happens when the binding is
 * created.
 */
package com.quavovo.hsing.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavovo.hsing.views.HSingTextXView;

public class KRoomMRGroupSettingActivity_ViewBinding implements Unbinder {

  private KRoomMRGroupSettingActivity target;

  /**
   * Stored so unbind can remove the click listener it sets.
   */
  private View confirmView;

  public KRoomMRGroupSettingActivity_ViewBinding(final KRoomMRGroupSettingActivity target,
      View source) {
    this.target = target;

    View view;
    // Here R is butterknife.R because of the import. Every other id is qualified with
    // com.valtemex.hsing.R.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'",
        HSingTextXView.class);
    target.mStyleImg = Utils.findRequiredViewAsType(source, com.valtemex.hsing.R.id.style_img,
        "field 'mStyleImg'", ImageView.class);
    target.mNoGroup = Utils.findRequiredViewAsType(source, com.valtemex.hsing.R.id.no_group,
        "field 'mNoGroup'", RadioButton.class);
    target.mTwoGroup = Utils.findRequiredViewAsType(source, com.valtemex.hsing.R.id.two_group,
        "field 'mTwoGroup'", RadioButton.class);
    target.mFourGroup = Utils.findRequiredViewAsType(source, com.valtemex.hsing.R.id.four_group,
        "field 'mFourGroup'", RadioButton.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, com.valtemex.hsing.R.id.radio_group,
        "field 'mRadioGroup'", RadioGroup.class);
    target.mDescription = Utils.findRequiredViewAsType(source, com.valtemex.hsing.R.id.description,
        "field 'mDescription'", HSingTextXView.class);
    // The confirm view is found and type-checked in two steps because the same view object is
    // needed both as the mConfirm field and as the click target.
    view = Utils.findRequiredView(source, com.valtemex.hsing.R.id.confirm,
        "field 'mConfirm' and method 'onViewClicked'");
    target.mConfirm = Utils.castView(view, com.valtemex.hsing.R.id.confirm, "field 'mConfirm'",
        HSingTextXView.class);
    confirmView = view;
    // Quick repeated taps are dropped by ButterKnife's debouncing listener, so one confirm does
    // not send the property twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    KRoomMRGroupSettingActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // target is cleared before the fields, so any later unbind reaches the exception above instead
    // of running twice.
    this.target = null;

    target.mTitle = null;
    target.mStyleImg = null;
    target.mNoGroup = null;
    target.mTwoGroup = null;
    target.mFourGroup = null;
    target.mRadioGroup = null;
    target.mDescription = null;
    target.mConfirm = null;

    // Detaching the listener releases the anonymous class's reference to the activity from the
    // view.
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
