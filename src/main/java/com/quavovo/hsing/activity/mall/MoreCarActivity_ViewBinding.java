/*
 * Assigns the eight @BindView fields of MoreCarActivity from the given root view and nulls them
 * again on unbind. The activity calls ButterKnife.bind in onCreate before any view is used and
 * keeps the Unbinder until onDestroy. Each lookup checks the view's type and reports the field
 * named in its description if the id is missing or the type does not match.
 */
package com.quavovo.hsing.activity.mall;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

/**
 * 更多座驾
 * 页面没有上报
 */
public class MoreCarActivity_ViewBinding implements Unbinder {
    /**
     * Cleared on the first unbind; after that, further calls return at the guard.
     */
    private MoreCarActivity target;

    /**
     * The assignment order does not matter here, because every field is set before the constructor
     * returns to the activity.
     */
    public MoreCarActivity_ViewBinding(MoreCarActivity target, View source) {
        this.target = target;

        target.tvSuperCar = Utils.findRequiredViewAsType(source, R.id.tv_super_car, "field 'tvSuperCar'", HSingTextXView.class);
        target.tvSuperCarDesc = Utils.findRequiredViewAsType(source, R.id.tv_super_car_desc, "field 'tvSuperCarDesc'", HSingTextXView.class);
        target.rvSuperCar = Utils.findRequiredViewAsType(source, R.id.rv_super_car, "field 'rvSuperCar'", RecyclerView.class);
        target.ndvSuperCar = Utils.findRequiredViewAsType(source, R.id.ndv_super_car, "field 'ndvSuperCar'", NoDataView2.class);
        target.ldvSuperCar = Utils.findRequiredViewAsType(source, R.id.ldv_super_car, "field 'ldvSuperCar'", LoadingDialogView.class);
        // The layout id is tv_charm_vale, while the field is tvCharmValue; the two names differ,
        // and this line is what links them.
        target.tvCharmValue = Utils.findRequiredViewAsType(source, R.id.tv_charm_vale, "field 'tvCharmValue'", HSingTextXView.class);
        target.mClCharm = Utils.findRequiredViewAsType(source, R.id.cl_charm, "field 'mClCharm'", ConstraintLayout.class);
        target.tvCharmTitle = Utils.findRequiredViewAsType(source, R.id.tv_charm_title, "field 'tvCharmTitle'", HSingTextXView.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local and cleared before the fields are nulled, so the method
        // runs its body at most once.
        MoreCarActivity target = this.target;
        if (target == null) {
            return;
        }
        this.target = null;

        target.tvSuperCar = null;
        target.tvSuperCarDesc = null;
        target.rvSuperCar = null;
        target.ndvSuperCar = null;
        target.ldvSuperCar = null;
        target.tvCharmValue = null;
        target.mClCharm = null;
        target.tvCharmTitle = null;
    }

}
