/*
 * Looks up the nine views of a clan trading record row by id and assigns them to the matching
 * ClanTradingRecordHolder fields, then releases them on unbind. Each lookup fails with an error
 * naming the field when the view is missing or has another class. A view whose class in the layout
 * differs from the one requested here therefore fails at construction rather than at first use.
 */
package com.quavovo.hsing.adapter.mall;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.RoundImageView1;

public class ClanTradingRecordAdapter$ClanTradingRecordHolder_ViewBinding implements Unbinder {
    private ClanTradingRecordAdapter.ClanTradingRecordHolder target;

  public ClanTradingRecordAdapter$ClanTradingRecordHolder_ViewBinding(
      ClanTradingRecordAdapter.ClanTradingRecordHolder target, View source) {
        this.target = target;
  target.tvClanBackgroundName = Utils.findRequiredViewAsType(source, R.id.tv_clan_background_name, "field 'tvClanBackgroundName'", HSingTextXView.class);
      target.rivClanBackground = Utils.findRequiredViewAsType(source, R.id.riv_clan_background, "field 'rivClanBackground'", RoundImageView1.class);
    target.tvClanBackgroundDesc = Utils.findRequiredViewAsType(source, R.id.tv_clan_background_desc, "field 'tvClanBackgroundDesc'", HSingTextXView.class);
    target.tvSendClan = Utils.findRequiredViewAsType(source, R.id.tv_send_clan, "field 'tvSendClan'", HSingTextXView.class);
    target.tvBuyTime = Utils.findRequiredViewAsType(source, R.id.tv_buy_time, "field 'tvBuyTime'", HSingTextXView.class);
    target.tvSendClanName = Utils.findRequiredViewAsType(source, R.id.tv_send_clan_name, "field 'tvSendClanName'", HSingTextXView.class);
    target.tvBuyTimeValue = Utils.findRequiredViewAsType(source, R.id.tv_buy_time_value, "field 'tvBuyTimeValue'", HSingTextXView.class);
    target.tvBuyTimeLength = Utils.findRequiredViewAsType(source, R.id.tv_buy_time_length, "field 'tvBuyTimeLength'", TextView.class);
    target.clClanTradingRecord = Utils.findRequiredViewAsType(source, R.id.cl_clan_trading_record, "field 'clClanTradingRecord'", ConstraintLayout.class);
  }

    @Override
    public void unbind() {
        ClanTradingRecordAdapter.ClanTradingRecordHolder target = this.target;
        // unbind works once per binding object; a second call throws because the first call
        // cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Once these fields are null the holder keeps no references to the row's views, and they
        // must not be read until the holder is bound again.
        target.tvClanBackgroundName = null;
        target.rivClanBackground = null;
        target.tvClanBackgroundDesc = null;
        target.tvSendClan = null;
        target.tvBuyTime = null;
        target.tvSendClanName = null;
        target.tvBuyTimeValue = null;
        target.tvBuyTimeLength = null;
        target.clClanTradingRecord = null;
    }
}
