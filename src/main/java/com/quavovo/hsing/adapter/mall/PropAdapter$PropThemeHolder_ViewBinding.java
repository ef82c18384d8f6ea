/*
 * ButterKnife binding for PropAdapter.PropThemeHolder. The constructor fills the holder's ten view
 * fields from the inflated theme row, and unbind nulls them. ButterKnife.bind in the holder's
 * constructor finds this class from the holder's class name, so the names and types used here must
 * track the holder's @BindView fields. Each lookup is required, so a layout without one of these
 * ids, or with a view of another class there, fails when the holder is created.
 */
package com.quavovo.hsing.adapter.mall;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.RoundImageView1;

public class PropAdapter$PropThemeHolder_ViewBinding implements Unbinder {
    /**
     * Holder being bound. It is cleared to null by the first unbind.
     */
    private PropAdapter.PropThemeHolder target;

    public PropAdapter$PropThemeHolder_ViewBinding(PropAdapter.PropThemeHolder holder, View view) {
        this.target = holder;
        holder.mIvPropUsing = ((Utils.findRequiredViewAsType(view, R.id.iv_prop_using, "field 'mIvPropUsing'", ImageView.class)));
        // The theme branch of onBindViewHolder loads the preview into rivTheme and gives it a
        // shape background. The theme layout must declare a RoundImageView1, or a subclass, at
        // riv_theme.
        holder.rivTheme = ((Utils.findRequiredViewAsType(view, R.id.riv_theme, "field 'rivTheme'", RoundImageView1.class)));
        holder.mTvPropName = ((Utils.findRequiredViewAsType(view, R.id.tv_prop_name, "field 'mTvPropName'", TextView.class)));
        holder.mIvCoinCenter = ((Utils.findRequiredViewAsType(view, R.id.iv_coin_center, "field 'mIvCoinCenter'", ImageView.class)));
        holder.mRlPropCenterCoin = ((Utils.findRequiredViewAsType(view, R.id.rl_prop_center_coin, "field 'mRlPropCenterCoin'", RelativeLayout.class)));
        holder.mTvStatus = ((Utils.findRequiredViewAsType(view, R.id.tv_status, "field 'mTvStatus'", HSingTextXView.class)));
        holder.mIvLeftTime = ((Utils.findRequiredViewAsType(view, R.id.iv_left_time, "field 'mIvLeftTime'", ImageView.class)));
        holder.mTvLeftTime = ((Utils.findRequiredViewAsType(view, R.id.tv_left_time, "field 'mTvLeftTime'", HSingTextXView.class)));
        holder.mTvPropExpressionNew = ((Utils.findRequiredViewAsType(view, R.id.tv_prop_expression_new, "field 'mTvPropExpressionNew'", TextView.class)));
        holder.mTvCoinPrice = ((Utils.findRequiredViewAsType(view, R.id.tv_coin_price, "field 'mTvCoinPrice'", TextView.class)));
    }

    @Override
    public void unbind() {
        // The target is read and nulled before its fields, so a second unbind finds null and
        // throws.
        PropAdapter.PropThemeHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvPropUsing = null;
        target.rivTheme = null;
        target.mTvPropName = null;
        target.mIvCoinCenter = null;
        target.mRlPropCenterCoin = null;
        target.mTvStatus = null;
        target.mIvLeftTime = null;
        target.mTvLeftTime = null;
        target.mTvPropExpressionNew = null;
        target.mTvCoinPrice = null;
    }
}
