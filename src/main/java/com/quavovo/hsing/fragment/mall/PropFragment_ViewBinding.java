/*
 * ButterKnife binder for PropFragment. The constructor looks up seven views in the given source
 * view and stores them in the fragment's fields, and unbind nulls those same fields so the views
 * can be released. The target reference doubles as the bound or unbound flag, so unbind may run
 * only once.
 */
package com.quavovo.hsing.fragment.mall;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.AutoScrollViewPager;
import com.quavovo.hsing.views.CirclePageIndicator;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.NoDataView2;

public class PropFragment_ViewBinding implements Unbinder {
    private PropFragment target;

    public PropFragment_ViewBinding(PropFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted field name is used in that error message.
        target.mAdsViewpager = Utils.findRequiredViewAsType(source, R.id.ads_viewpager, "field 'mAdsViewpager'", AutoScrollViewPager.class);
        target.mClPropCenterBanner = Utils.findRequiredViewAsType(source, R.id.cl_prop_center_banner, "field 'mClPropCenterBanner'", ConstraintLayout.class);
        target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", CirclePageIndicator.class);
        target.mTvPropTips = Utils.findRequiredViewAsType(source, R.id.tv_prop_tips, "field 'mTvPropTips'", HSingTextXView.class);
        target.mRvProp = Utils.findRequiredViewAsType(source, R.id.rv_prop, "field 'mRvProp'", RecyclerView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", HSingSwipeRefreshLayout.class);
        target.mNoDataView = Utils.findRequiredViewAsType(source, R.id.no_data_view, "field 'mNoDataView'", NoDataView2.class);
    }

    @Override
    public void unbind() {
        PropFragment target = this.target;
        // Clearing target before the fields makes any second unbind call throw here rather than
        // silently succeeding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is nulled here, so a new binding needs a line in both
        // places.
        target.mAdsViewpager = null;
        target.mClPropCenterBanner = null;
        target.mIndicator = null;
        target.mTvPropTips = null;
        target.mRvProp = null;
        target.mRefreshLayout = null;
        target.mNoDataView = null;
    }
}
