package com.quavovo.hsing.adapter.mall;

import android.view.View;

import butterknife.Unbinder;
import butterknife.b.c;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;

public class BuyOptionsAdapter$BuyOptionsHolder_ViewBinding implements Unbinder {
  public BuyOptionsAdapter$BuyOptionsHolder_ViewBinding(BuyOptionsAdapter.BuyOptionsHolder target,
      View source) {
    target.mTvTips = c.c(source, R.id.tv_tips, "field 'mTvTips'", HSingTextXView.class);
    target.mTvPrice = c.c(source, R.id.tv_price, "field 'mTvPrice'", HSingTextXView.class);
    target.mTvPriceRight = c.c(source, R.id.tv_price_right, "field 'mTvPriceRight'", HSingTextXView.class);
  }
}
