/*
 * Connects KRoomModeDialog's four @BindView fields to views in its inflated layout. The
 * constructor looks up each view by id in the source view and assigns it to the target's field,
 * and unbind sets those fields back to null. ButterKnife.bind in onCreateView returns this object
 * as the Unbinder.
 */
package com.quavovo.hsing.room.kroom;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class KRoomModeDialog_ViewBinding implements Unbinder {
  /**
   * Nulled on the first unbind; a null value marks the bindings as cleared.
   */
  private KRoomModeDialog target;

  public KRoomModeDialog_ViewBinding(KRoomModeDialog target, View source) {
    this.target = target;

    // The required lookups fail with an exception naming the field if the layout lacks the id or
    // the view has the wrong type.
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", MagicIndicator.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mLine = Utils.findRequiredView(source, R.id.line, "field 'mLine'");
    target.mRvRadioSetting = Utils.findRequiredViewAsType(source, R.id.rv_radio_setting, "field 'mRvRadioSetting'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    KRoomModeDialog target = this.target;
    // A second unbind throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIndicator = null;
    target.mViewPager = null;
    target.mLine = null;
    target.mRvRadioSetting = null;
  }
}
