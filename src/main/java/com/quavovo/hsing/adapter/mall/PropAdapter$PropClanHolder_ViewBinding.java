/*
 * ButterKnife binding for PropAdapter.PropClanHolder, the largest holder of the six. The
 * constructor fills its seventeen view fields from the inflated clan row, and unbind nulls the
 * same seventeen. ButterKnife.bind in the holder's constructor locates this class by the holder's
 * class name, so the class name and field names must match the holder. Fifteen lookups are typed
 * casts. The two plain View fields go through the untyped lookup, where only the view's presence
 * is checked. A missing id or a wrongly typed view fails as soon as the holder is created.
 */
package com.quavovo.hsing.adapter.mall;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.RoundImageView1;

public class PropAdapter$PropClanHolder_ViewBinding implements Unbinder {
    /**
     * Holder being bound. It is set once in the constructor and cleared by unbind, so null marks a
     * binding that is already released.
     */
    private PropAdapter.PropClanHolder target;

    public PropAdapter$PropClanHolder_ViewBinding(PropAdapter.PropClanHolder holder, View view) {
        this.target = holder;
        // Each typed call finds the id under the row view and casts it to the given class. The
        // quoted field name appears only in the error message when that fails.
        holder.mIvPropUsing = ((Utils.findRequiredViewAsType(view, R.id.iv_prop_using, "field 'mIvPropUsing'", ImageView.class)));
        holder.rivClanBackground = ((Utils.findRequiredViewAsType(view, R.id.riv_clan_background, "field 'rivClanBackground'", RoundImageView1.class)));
        holder.rivClanMask = ((Utils.findRequiredViewAsType(view, R.id.riv_clan_mask, "field 'rivClanMask'", RoundImageView1.class)));
        holder.tvUnLockLevel = ((Utils.findRequiredViewAsType(view, R.id.tv_un_lock_level, "field 'tvUnLockLevel'", HSingTextXView.class)));
        holder.flClanUnLockLevel = ((Utils.findRequiredViewAsType(view, R.id.fl_clan_un_lock_level, "field 'flClanUnLockLevel'", FrameLayout.class)));
        // viewInfoTop and viewInfoBottom are declared as plain View, so findRequiredView is used
        // without a cast. Any view class at those ids is accepted.
        holder.viewInfoTop = ((Utils.findRequiredView(view, R.id.view_info_top, "field 'viewInfoTop'")));
        holder.tvPropName = ((Utils.findRequiredViewAsType(view, R.id.tv_prop_name, "field 'tvPropName'", TextView.class)));
        holder.ivCoinCenter = ((Utils.findRequiredViewAsType(view, R.id.iv_coin_center, "field 'ivCoinCenter'", ImageView.class)));
        holder.tvCoinPrice = ((Utils.findRequiredViewAsType(view, R.id.tv_coin_price, "field 'tvCoinPrice'", TextView.class)));
        holder.rlPropCenterCoin = ((Utils.findRequiredViewAsType(view, R.id.rl_prop_center_coin, "field 'rlPropCenterCoin'", RelativeLayout.class)));
        holder.viewInfoBottom = ((Utils.findRequiredView(view, R.id.view_info_bottom, "field 'viewInfoBottom'")));
        // The clan layout must have a ConstraintLayout at ll_prop_center_coin, because the holder
        // field is typed that way.
        holder.llPropCenterCoin = ((Utils.findRequiredViewAsType(view, R.id.ll_prop_center_coin, "field 'llPropCenterCoin'", ConstraintLayout.class)));
        holder.tvStatus = ((Utils.findRequiredViewAsType(view, R.id.tv_status, "field 'tvStatus'", HSingTextXView.class)));
        holder.ivLeftTime = ((Utils.findRequiredViewAsType(view, R.id.iv_left_time, "field 'ivLeftTime'", ImageView.class)));
        holder.tvLeftTime = ((Utils.findRequiredViewAsType(view, R.id.tv_left_time, "field 'tvLeftTime'", HSingTextXView.class)));
        holder.tvPropExpressionNew = ((Utils.findRequiredViewAsType(view, R.id.tv_prop_expression_new, "field 'tvPropExpressionNew'", TextView.class)));
        holder.tvUseClanBg = ((Utils.findRequiredViewAsType(view, R.id.tv_use_clan_bg, "field 'tvUseClanBg'", HSingTextXView.class)));
    }

    @Override
    public void unbind() {
        // The target is cleared before its fields, so a repeated unbind throws rather than nulling
        // an already released holder.
        PropAdapter.PropClanHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvPropUsing = null;
        target.rivClanBackground = null;
        target.rivClanMask = null;
        target.tvUnLockLevel = null;
        target.flClanUnLockLevel = null;
        target.viewInfoTop = null;
        target.tvPropName = null;
        target.ivCoinCenter = null;
        target.tvCoinPrice = null;
        target.rlPropCenterCoin = null;
        target.viewInfoBottom = null;
        target.llPropCenterCoin = null;
        target.tvStatus = null;
        target.ivLeftTime = null;
        target.tvLeftTime = null;
        target.tvPropExpressionNew = null;
        target.tvUseClanBg = null;
    }
}
