/*
 * ButterKnife binding for PropAdapter.PropCarHolder. The constructor fills the holder's ten view
 * fields from the inflated car row, and unbind sets them back to null. ButterKnife.bind in the
 * holder's constructor finds this class from the holder's class name, so the class name and each
 * field name used here must keep matching the holder. Every lookup is required, so a layout that
 * lacks one of these ids, or has a view of another class at one of them, fails when the holder is
 * built.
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

public class PropAdapter$PropCarHolder_ViewBinding implements Unbinder {
    /**
     * Holder being bound. It is non-null from construction until the first unbind, and unbind uses
     * null here to detect a repeated call.
     */
    private PropAdapter.PropCarHolder target;

    public PropAdapter$PropCarHolder_ViewBinding(PropAdapter.PropCarHolder holder, View view) {
        this.target = holder;
        // Each call finds the id under the row view and casts it to the given class. The quoted
        // text only names the field in the error raised when the view is missing or has the wrong
        // type.
        holder.mIvPropUsing = ((Utils.findRequiredViewAsType(view, R.id.iv_prop_using, "field 'mIvPropUsing'", ImageView.class)));
        holder.mIvCar = ((Utils.findRequiredViewAsType(view, R.id.iv_car, "field 'mIvCar'", ImageView.class)));
        holder.mTvPropName = ((Utils.findRequiredViewAsType(view, R.id.tv_prop_name, "field 'mTvPropName'", HSingTextXView.class)));
        holder.mIvCoinCenter = ((Utils.findRequiredViewAsType(view, R.id.iv_coin_center, "field 'mIvCoinCenter'", ImageView.class)));
        holder.mTvCoinPrice = ((Utils.findRequiredViewAsType(view, R.id.tv_coin_price, "field 'mTvCoinPrice'", TextView.class)));
        holder.mRlPropCenterCoin = ((Utils.findRequiredViewAsType(view, R.id.rl_prop_center_coin, "field 'mRlPropCenterCoin'", RelativeLayout.class)));
        holder.mIvLeftTime = ((Utils.findRequiredViewAsType(view, R.id.iv_left_time, "field 'mIvLeftTime'", ImageView.class)));
        holder.mTvLeftTime = ((Utils.findRequiredViewAsType(view, R.id.tv_left_time, "field 'mTvLeftTime'", HSingTextXView.class)));
        holder.mTvStatus = ((Utils.findRequiredViewAsType(view, R.id.tv_status, "field 'mTvStatus'", HSingTextXView.class)));
        holder.mTvPropExpressionNew = ((Utils.findRequiredViewAsType(view, R.id.tv_prop_expression_new, "field 'mTvPropExpressionNew'", TextView.class)));
    }

    @Override
    public void unbind() {
        // Reading and clearing target before nulling the fields makes a second unbind throw
        // instead of doing nothing.
        PropAdapter.PropCarHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvPropUsing = null;
        target.mIvCar = null;
        target.mTvPropName = null;
        target.mIvCoinCenter = null;
        target.mTvCoinPrice = null;
        target.mRlPropCenterCoin = null;
        target.mIvLeftTime = null;
        target.mTvLeftTime = null;
        target.mTvStatus = null;
        target.mTvPropExpressionNew = null;
    }
}
