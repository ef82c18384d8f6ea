/*
 * Connects the charm settings screen's views to the activity's fields and forwards save clicks to
 * onViewClicked. unbind undoes all of this. Each lookup throws, naming the field, if the view is
 * missing or has the wrong type, so a layout mismatch fails when the binding is constructed rather
 * than later.
 */
package com.quavovo.hsing.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;

public class KRoomMRCharmSettingActivity_ViewBinding implements Unbinder {

  private KRoomMRCharmSettingActivity target;

  /**
   * Kept only so unbind can detach the click listener from the save view.
   */
  private View saveView;

  public KRoomMRCharmSettingActivity_ViewBinding(final KRoomMRCharmSettingActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.save, "field 'mSave' and method 'onViewClicked'");
    target.mSave = Utils.castView(view, R.id.save, "field 'mSave'", HSingTextXView.class);
    saveView = view;
    // ButterKnife's debouncing listener drops a click that comes right after another, so a quick
    // double tap does not send the save twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'mTitle'",
        HSingTextXView.class);
    target.mRvOptions = Utils
        .findRequiredViewAsType(source, R.id.rv_options, "field 'mRvOptions'", RecyclerView.class);
    target.mDescription = Utils
        .findRequiredViewAsType(source, R.id.description, "field 'mDescription'",
            HSingTextXView.class);
  }

  @Override
  public void unbind() {
    KRoomMRCharmSettingActivity target = this.target;
    // A second unbind fails loudly here. The activity avoids this by nulling its Unbinder after
    // the first call.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mSave = null;
    target.mTitle = null;
    target.mRvOptions = null;
    target.mDescription = null;

    // Removing the listener drops the anonymous class's reference to the activity held by the
    // view.
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
