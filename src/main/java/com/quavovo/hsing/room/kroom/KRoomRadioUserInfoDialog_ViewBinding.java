/*
 * Binds three required views of a KRoomRadioUserInfoDialog (user info, up seat and cancel) to its
 * fields, and sends clicks on all of them to the dialog's single onViewClicked(View), which gets
 * the clicked view so it can tell them apart. The constructor looks up and casts each view and
 * fails with an exception if one is missing or of the wrong type. unbind must be called once
 * afterwards to clear the fields and listeners.
 */
package com.quavovo.hsing.room.kroom;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;

public class KRoomRadioUserInfoDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target marks the bindings as already cleared.
   */
  private KRoomRadioUserInfoDialog target;

  private View userInfoView;

  private View upSeatView;

  private View cancelView;

  public KRoomRadioUserInfoDialog_ViewBinding(final KRoomRadioUserInfoDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.user_info, "field 'mUserInfo' and method 'onViewClicked'");
    target.mUserInfo = Utils.castView(view, R.id.user_info, "field 'mUserInfo'", HSingTextXView.class);
    userInfoView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // handled, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.up_seat, "field 'mUpSeat' and method 'onViewClicked'");
    target.mUpSeat = Utils.castView(view, R.id.up_seat, "field 'mUpSeat'", HSingTextXView.class);
    upSeatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "field 'mCancel' and method 'onViewClicked'");
    target.mCancel = Utils.castView(view, R.id.cancel, "field 'mCancel'", HSingTextXView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    KRoomRadioUserInfoDialog target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserInfo = null;
    target.mUpSeat = null;
    target.mCancel = null;

    // Removing the listeners drops the anonymous classes that hold the dialog, so the views no
    // longer reference it.
    userInfoView.setOnClickListener(null);
    userInfoView = null;
    upSeatView.setOnClickListener(null);
    upSeatView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
