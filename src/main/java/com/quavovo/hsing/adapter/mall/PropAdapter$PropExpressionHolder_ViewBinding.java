/*
 * ButterKnife binding for PropAdapter.PropExpressionHolder. The constructor fills the holder's
 * twelve view fields from the inflated expression row, and unbind nulls them. ButterKnife.bind in
 * the holder's constructor finds this class by the holder's class name, so names and types here
 * must follow the holder's @BindView fields. Every lookup is required, so a missing id or a view
 * of another class fails at holder creation.
 */
package com.quavovo.hsing.adapter.mall;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;

public class PropAdapter$PropExpressionHolder_ViewBinding implements Unbinder {
    /**
     * Holder being bound. It is null once unbind has run, which is how a second unbind is
     * detected.
     */
    private PropAdapter.PropExpressionHolder target;

    public PropAdapter$PropExpressionHolder_ViewBinding(PropAdapter.PropExpressionHolder holder, View view) {
        this.target = holder;
        // Each call finds the id under the row view and casts it to the stated class. The quoted
        // text only labels the field in the error raised on a missing or mistyped view.
        holder.mIvLeftTime = ((Utils.findRequiredViewAsType(view, R.id.iv_left_time, "field 'mIvLeftTime'", ImageView.class)));
        holder.mTvLeftTime = ((Utils.findRequiredViewAsType(view, R.id.tv_left_time, "field 'mTvLeftTime'", HSingTextXView.class)));
        holder.mIvPropUsing = ((Utils.findRequiredViewAsType(view, R.id.iv_prop_using, "field 'mIvPropUsing'", ImageView.class)));
        // Here tv_prop_expression_new is cast to HSingTextXView, while the car, card, theme and
        // tire bindings cast it to TextView. The expression layout must therefore declare
        // HSingTextXView at that id.
        holder.mTvPropExpressionNew = ((Utils.findRequiredViewAsType(view, R.id.tv_prop_expression_new, "field 'mTvPropExpressionNew'", HSingTextXView.class)));
        holder.mTvStatus = ((Utils.findRequiredViewAsType(view, R.id.tv_status, "field 'mTvStatus'", HSingTextXView.class)));
        holder.mIvExpression = ((Utils.findRequiredViewAsType(view, R.id.iv_expression, "field 'mIvExpression'", ImageView.class)));
        holder.mTvPropName = ((Utils.findRequiredViewAsType(view, R.id.tv_prop_name, "field 'mTvPropName'", HSingTextXView.class)));
        // The expression layout must declare a ConstraintLayout at cl_left_time to satisfy this
        // cast.
        holder.mClLeftTime = ((Utils.findRequiredViewAsType(view, R.id.cl_left_time, "field 'mClLeftTime'", ConstraintLayout.class)));
        holder.mTvPropDesc = ((Utils.findRequiredViewAsType(view, R.id.tv_prop_desc, "field 'mTvPropDesc'", HSingTextXView.class)));
        holder.mIvCoinCenter = ((Utils.findRequiredViewAsType(view, R.id.iv_coin_center, "field 'mIvCoinCenter'", ImageView.class)));
        holder.mRlPropCenterCoin = ((Utils.findRequiredViewAsType(view, R.id.rl_prop_center_coin, "field 'mRlPropCenterCoin'", RelativeLayout.class)));
        holder.mTvCoinPrice = ((Utils.findRequiredViewAsType(view, R.id.tv_coin_price, "field 'mTvCoinPrice'", TextView.class)));
    }

    @Override
    public void unbind() {
        // The target is cleared before the fields are nulled, so only the first unbind succeeds.
        PropAdapter.PropExpressionHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvLeftTime = null;
        target.mTvLeftTime = null;
        target.mIvPropUsing = null;
        target.mTvPropExpressionNew = null;
        target.mTvStatus = null;
        target.mIvExpression = null;
        target.mTvPropName = null;
        target.mClLeftTime = null;
        target.mTvPropDesc = null;
        target.mIvCoinCenter = null;
        target.mRlPropCenterCoin = null;
        target.mTvCoinPrice = null;
    }
}
