/*
 * ButterKnife binding for PropAdapter.PropCardHolder. The constructor fills the holder's ten view
 * fields from the inflated card row, and unbind nulls them again. ButterKnife.bind in the holder's
 * constructor locates this class by the holder's class name. The assigned names must therefore
 * match the holder exactly, including its mix of mIvPropUsing with unprefixed names such as
 * rivCardBg. Each lookup is required and typed, so a missing id or a view of another class fails
 * when the holder is created.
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

public class PropAdapter$PropCardHolder_ViewBinding implements Unbinder {
    /**
     * Holder being bound. It becomes null after the first unbind, which is what makes a second
     * call throw.
     */
    private PropAdapter.PropCardHolder target;

    public PropAdapter$PropCardHolder_ViewBinding(PropAdapter.PropCardHolder propCardHolder, View view) {
        this.target = propCardHolder;
        propCardHolder.mIvPropUsing = ((Utils.findRequiredViewAsType(view, R.id.iv_prop_using, "field 'mIvPropUsing'", ImageView.class)));
        // rivCardBg is cast to the project's RoundImageView1, so the card layout must declare that
        // class, or a subclass, at riv_card_bg.
        propCardHolder.rivCardBg = ((Utils.findRequiredViewAsType(view, R.id.riv_card_bg, "field 'rivCardBg'", RoundImageView1.class)));
        propCardHolder.tvPropName = ((Utils.findRequiredViewAsType(view, R.id.tv_prop_name, "field 'tvPropName'", TextView.class)));
        propCardHolder.ivCoinCenter = ((Utils.findRequiredViewAsType(view, R.id.iv_coin_center, "field 'ivCoinCenter'", ImageView.class)));
        propCardHolder.tvCoinPrice = ((Utils.findRequiredViewAsType(view, R.id.tv_coin_price, "field 'tvCoinPrice'", TextView.class)));
        propCardHolder.rlPropCenterCoin = ((Utils.findRequiredViewAsType(view, R.id.rl_prop_center_coin, "field 'rlPropCenterCoin'", RelativeLayout.class)));
        propCardHolder.ivLeftTime = ((Utils.findRequiredViewAsType(view, R.id.iv_left_time, "field 'ivLeftTime'", ImageView.class)));
        propCardHolder.tvLeftTime = ((Utils.findRequiredViewAsType(view, R.id.tv_left_time, "field 'tvLeftTime'", HSingTextXView.class)));
        propCardHolder.tvStatus = ((Utils.findRequiredViewAsType(view, R.id.tv_status, "field 'tvStatus'", HSingTextXView.class)));
        propCardHolder.tvPropExpressionNew = ((Utils.findRequiredViewAsType(view, R.id.tv_prop_expression_new, "field 'tvPropExpressionNew'", TextView.class)));
    }

    @Override
    public void unbind() {
        // The target is read and cleared before the fields are nulled, so the bindings can be
        // released only once.
        PropAdapter.PropCardHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvPropUsing = null;
        target.rivCardBg = null;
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
