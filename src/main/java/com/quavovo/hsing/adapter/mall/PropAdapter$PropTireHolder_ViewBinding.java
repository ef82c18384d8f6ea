/*
 * ButterKnife binding for PropAdapter.PropTireHolder. The constructor fills the holder's eleven
 * view fields from the inflated tire row, and unbind nulls them. ButterKnife.bind in the holder's
 * constructor finds this class from the holder's class name, so names and types must match the
 * holder's fields. The row has two images: ivTire as a plain ImageView and ivTireAvatar as a
 * RoundImageView1. Every lookup is required, so a missing or mistyped view fails at holder
 * creation.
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

public class PropAdapter$PropTireHolder_ViewBinding implements Unbinder {
    /**
     * Holder being bound. It is null once unbind has run.
     */
    private PropAdapter.PropTireHolder target;

    public PropAdapter$PropTireHolder_ViewBinding(PropAdapter.PropTireHolder holder, View view) {
        this.target = holder;
        holder.mIvPropUsing = ((Utils.findRequiredViewAsType(view, R.id.iv_prop_using, "field 'mIvPropUsing'", ImageView.class)));
        holder.ivTire = ((Utils.findRequiredViewAsType(view, R.id.iv_tire, "field 'ivTire'", ImageView.class)));
        // onBindViewHolder loads the signed-in user's head image into this view. The tire layout
        // must hold a RoundImageView1 at iv_tire_avatar.
        holder.ivTireAvatar = ((Utils.findRequiredViewAsType(view, R.id.iv_tire_avatar, "field 'ivTireAvatar'", RoundImageView1.class)));
        holder.tvPropName = ((Utils.findRequiredViewAsType(view, R.id.tv_prop_name, "field 'tvPropName'", HSingTextXView.class)));
        holder.ivCoinCenter = ((Utils.findRequiredViewAsType(view, R.id.iv_coin_center, "field 'ivCoinCenter'", ImageView.class)));
        holder.tvCoinPrice = ((Utils.findRequiredViewAsType(view, R.id.tv_coin_price, "field 'tvCoinPrice'", TextView.class)));
        holder.rlPropCenterCoin = ((Utils.findRequiredViewAsType(view, R.id.rl_prop_center_coin, "field 'rlPropCenterCoin'", RelativeLayout.class)));
        holder.ivLeftTime = ((Utils.findRequiredViewAsType(view, R.id.iv_left_time, "field 'ivLeftTime'", ImageView.class)));
        holder.tvLeftTime = ((Utils.findRequiredViewAsType(view, R.id.tv_left_time, "field 'tvLeftTime'", HSingTextXView.class)));
        holder.tvStatus = ((Utils.findRequiredViewAsType(view, R.id.tv_status, "field 'tvStatus'", HSingTextXView.class)));
        holder.tvPropExpressionNew = ((Utils.findRequiredViewAsType(view, R.id.tv_prop_expression_new, "field 'tvPropExpressionNew'", TextView.class)));
    }

    @Override
    public void unbind() {
        // Clearing target first makes any unbind after the first one throw.
        PropAdapter.PropTireHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvPropUsing = null;
        target.ivTire = null;
        target.ivTireAvatar = null;
        target.tvPropName = null;
        target.ivCoinCenter = null;
        target.tvCoinPrice = null;
        target.rlPropCenterCoin = null;
        target.ivLeftTime = null;
        target.tvLeftTime = null;
        target.tvStatus = null;
        target.tvPropExpressionNew = null;
    }
}
