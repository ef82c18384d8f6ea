/*
 * Binds the invite dialog's four text views by id and sends clicks on cancel, count_down and
 * confirm to onViewClicked. The constructor fills the dialog's fields and keeps each clickable
 * view so that unbind can detach its listener. unbind then nulls those fields and views, and
 * throws if it is called a second time.
 */
package com.quavovo.hsing.room.kroom;

import android.view.View;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavovo.hsing.views.HSingTextXView;

public class KRoomRadioUpSeatDialog_ViewBinding implements Unbinder {
  private KRoomRadioUpSeatDialog target;

  private View cancelView;

  private View countDownView;

  private View confirmView;

  /**
   * findRequiredView and castView throw when a view is missing or has the wrong type; the
   * description string names the field in that error.
   */
  public KRoomRadioUpSeatDialog_ViewBinding(final KRoomRadioUpSeatDialog target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", HSingTextXView.class);
    View view;
    view = Utils.findRequiredView(source, com.valtemex.hsing.R.id.cancel, "field 'mCancel' and method 'onViewClicked'");
    target.mCancel = Utils.castView(view, com.valtemex.hsing.R.id.cancel, "field 'mCancel'", HSingTextXView.class);
    cancelView = view;
    // ButterKnife's debouncing listener ignores a click that arrives before the previous one has
    // been handled on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, com.valtemex.hsing.R.id.count_down, "field 'mCountDown' and method 'onViewClicked'");
    target.mCountDown = Utils.castView(view, com.valtemex.hsing.R.id.count_down, "field 'mCountDown'", HSingTextXView.class);
    countDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, com.valtemex.hsing.R.id.confirm, "field 'mConfirm' and method 'onViewClicked'");
    target.mConfirm = Utils.castView(view, com.valtemex.hsing.R.id.confirm, "field 'mConfirm'", HSingTextXView.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    KRoomRadioUpSeatDialog target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mCancel = null;
    target.mCountDown = null;
    target.mConfirm = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    countDownView.setOnClickListener(null);
    countDownView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
