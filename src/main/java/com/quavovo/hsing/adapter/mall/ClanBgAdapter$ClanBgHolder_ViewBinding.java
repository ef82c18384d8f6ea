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
  public ClanBgAdapter$ClanBgHolder_ViewBinding(ClanBgAdapter.ClanBgHolder target, View source) {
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
}
