/*
 * Looks up the thirteen views of a clan-background item by id, stores them in the matching
 * ClanBgHolder fields, and clears those fields on unbind. Each lookup fails with an error naming
 * the field if the view is missing from source or has another class. The inflated item must
 * therefore contain every one of these ids.
 */
package com.quavovo.hsing.adapter.mall;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.RoundImageView1;

public class ClanBgAdapter$ClanBgHolder_ViewBinding implements Unbinder {
    /**
     * Kept so that unbind reaches the same holder the constructor filled; it is null once unbind
     * has run.
     */
    private ClanBgAdapter.ClanBgHolder target;

  public ClanBgAdapter$ClanBgHolder_ViewBinding(ClanBgAdapter.ClanBgHolder target, View source) {
        this.target = target;
    target.rivClanBackground = Utils.findRequiredViewAsType(source, R.id.riv_clan_background, "field 'rivClanBackground'", RoundImageView1.class);
    target.rivClanMask = Utils.findRequiredViewAsType(source, R.id.riv_clan_mask, "field 'rivClanMask'", RoundImageView1.class);
    target.tvUnLockLevel = Utils.findRequiredViewAsType(source, R.id.tv_un_lock_level, "field 'tvUnLockLevel'", HSingTextXView.class);
    target.flClanUnLockLevel = Utils.findRequiredViewAsType(source, R.id.fl_clan_un_lock_level, "field 'flClanUnLockLevel'", FrameLayout.class);
    target.tvPropName = Utils.findRequiredViewAsType(source, R.id.tv_prop_name, "field 'tvPropName'", TextView.class);
    target.ivCoinCenter = Utils.findRequiredViewAsType(source, R.id.iv_coin_center, "field 'ivCoinCenter'", ImageView.class);
    target.tvCoinPrice = Utils.findRequiredViewAsType(source, R.id.tv_coin_price, "field 'tvCoinPrice'", TextView.class);
    target.rlPropCenterCoin = Utils.findRequiredViewAsType(source, R.id.rl_prop_center_coin, "field 'rlPropCenterCoin'", RelativeLayout.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", HSingTextXView.class);
    target.ivLeftTime = Utils.findRequiredViewAsType(source, R.id.iv_left_time, "field 'ivLeftTime'", ImageView.class);
    target.tvLeftTime = Utils.findRequiredViewAsType(source, R.id.tv_left_time, "field 'tvLeftTime'", HSingTextXView.class);
    target.tvPropExpressionNew = Utils.findRequiredViewAsType(source, R.id.tv_prop_expression_new, "field 'tvPropExpressionNew'", TextView.class);
    target.tvUseClanBg = Utils.findRequiredViewAsType(source, R.id.tv_use_clan_bg, "field 'tvUseClanBg'", HSingTextXView.class);
  }

    @Override
    public void unbind() {
        ClanBgAdapter.ClanBgHolder target = this.target;
        // Clearing target before the fields makes any second unbind throw here instead of
        // repeating the work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After these assignments the holder no longer references the item's views, so none of its
        // fields may be used until the holder is bound again.
        target.rivClanBackground = null;
        target.rivClanMask = null;
        target.tvUnLockLevel = null;
        target.flClanUnLockLevel = null;
        target.tvPropName = null;
        target.ivCoinCenter = null;
        target.tvCoinPrice = null;
        target.rlPropCenterCoin = null;
        target.tvStatus = null;
        target.ivLeftTime = null;
        target.tvLeftTime = null;
        target.tvPropExpressionNew = null;
        target.tvUseClanBg = null;
    }
}
