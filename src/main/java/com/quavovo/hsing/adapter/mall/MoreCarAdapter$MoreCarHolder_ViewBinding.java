/*
 * Fills the five view fields of a MoreCarHolder from an inflated item by id and clears them on
 * unbind. A lookup fails with an error naming the field if its view is missing or has another
 * class. Calling unbind a second time throws.
 */
package com.quavovo.hsing.adapter.mall;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;

public class MoreCarAdapter$MoreCarHolder_ViewBinding implements Unbinder {
    private MoreCarAdapter.MoreCarHolder target;

  public MoreCarAdapter$MoreCarHolder_ViewBinding(MoreCarAdapter.MoreCarHolder target,
      View source) {
        this.target = target;
    target.tvCarTag = Utils.findRequiredViewAsType(source, R.id.tv_car_tag, "field 'tvCarTag'", HSingTextXView.class);
    target.ivCar = Utils.findRequiredViewAsType(source, R.id.iv_car, "field 'ivCar'", ImageView.class);
    target.tvCarName = Utils.findRequiredViewAsType(source, R.id.tv_car_name, "field 'tvCarName'", HSingTextXView.class);
    target.tvCarCharm = Utils.findRequiredViewAsType(source, R.id.tv_car_charm, "field 'tvCarCharm'", HSingTextXView.class);
    target.clSuperCarBg = Utils.findRequiredViewAsType(source, R.id.cl_super_car_bg, "field 'clSuperCarBg'", ConstraintLayout.class);
  }

    @Override
    public void unbind() {
        // Target is copied to a local first so the fields can still be cleared after this.target
        // is set to null.
        MoreCarAdapter.MoreCarHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvCarTag = null;
        target.ivCar = null;
        target.tvCarName = null;
        target.tvCarCharm = null;
        target.clSuperCarBg = null;
    }
}
