/*
 * Binds views from `source` into the fields of `IncomeDistributionActivity` and sends clicks on
 * three of them to its `onViewClicked`. The constructor looks up six views by id, casting where a
 * field needs a specific type, and gives `mIvNext`, `mTvRatioValue` and `mClRatio` debouncing
 * listeners. `unbind` reverses all of this and must only follow the constructor, since it relies
 * on the three kept views being set.
 */
package com.quavovo.hsing.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;

//收益分配
public class IncomeDistributionActivity_ViewBinding implements Unbinder {
    private IncomeDistributionActivity target;

    /**
     * Kept so `unbind` can detach the click listeners. The constructor's locals of the same names
     * shadow these fields, which is why it assigns through `this.`.
     */
    private View viewIvNext, viewRatioValue, viewClRatio;

    public IncomeDistributionActivity_ViewBinding(final IncomeDistributionActivity target, View source) {
        this.target = target;
        target.mRealToolBar = Utils.findRequiredViewAsType(source, R.id.real_tool_bar, "field 'mRealToolBar'", Toolbar.class);
        target.mToolBarLine = Utils.findRequiredView(source, R.id.tool_bar_line, "field 'mToolBarLine'");
        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'mToolBar'", LinearLayout.class);
        // `findRequiredView` fails with an exception if the id is absent from `source`. The
        // description string names the field and the method in that error message.
        View viewIvNext = Utils.findRequiredView(source, R.id.iv_next, "field 'mIvNext' and method 'onViewClicked'");
        target.mIvNext = Utils.castView(viewIvNext, R.id.iv_next, "field 'mIvNext'", ImageView.class);
        this.viewIvNext = viewIvNext;
        // The debouncing listener drops repeat clicks fired in quick succession, so
        // `onViewClicked` is not run twice for one double tap.
        viewIvNext.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        View viewRatioValue = Utils.findRequiredView(source, R.id.tv_ratio_value, "field 'mTvRatioValue' and method 'onViewClicked'");
        target.mTvRatioValue = Utils.castView(viewRatioValue, R.id.tv_ratio_value, "field 'mTvRatioValue'", HSingTextXView.class);
        this.viewRatioValue = viewRatioValue;
        viewRatioValue.setOnClickListener(new DebouncingOnClickListener(){

            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        View viewClRatio = Utils.findRequiredView(source, R.id.cl_ratio, "field 'mClRatio' and method 'onViewClicked'");
        target.mClRatio = Utils.castView(viewClRatio, R.id.cl_ratio, "field 'mClRatio'", ConstraintLayout.class);
        this.viewClRatio = viewClRatio;
        viewClRatio.setOnClickListener(new DebouncingOnClickListener(){

            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
    }

    @Override
    public void unbind() {
        // Clearing `target` before anything else makes a second `unbind` call return at the null
        // check instead of touching fields again.
        IncomeDistributionActivity target = this.target;
        if (target == null) {
            return;
        }
        this.target = null;

        target.mRealToolBar = null;
        target.mToolBarLine = null;
        target.mToolBar = null;
        target.mIvNext = null;
        target.mTvRatioValue = null;
        target.mClRatio = null;

        // Removing the listeners breaks the reference each anonymous listener holds to the
        // activity through `target`.
        viewIvNext.setOnClickListener(null);
        viewIvNext = null;
        viewRatioValue.setOnClickListener(null);
        viewRatioValue = null;
        viewClRatio.setOnClickListener(null);
        viewClRatio = null;
    }

}
