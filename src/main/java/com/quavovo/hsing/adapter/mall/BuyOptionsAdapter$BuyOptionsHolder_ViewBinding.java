/*
 * Connects a BuyOptionsHolder's three text fields to the views with matching ids inside an
 * inflated item, then disconnects them on unbind. Each lookup fails with an error naming the field
 * if its view is missing or has another class.
 */
package com.quavovo.hsing.adapter.mall;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;

public class BuyOptionsAdapter$BuyOptionsHolder_ViewBinding implements Unbinder {
    private BuyOptionsAdapter.BuyOptionsHolder target;

  public BuyOptionsAdapter$BuyOptionsHolder_ViewBinding(BuyOptionsAdapter.BuyOptionsHolder target,
      View source) {
        this.target = target;
    target.mTvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTvTips'", HSingTextXView.class);
    target.mTvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTvPrice'", HSingTextXView.class);
    target.mTvPriceRight = Utils.findRequiredViewAsType(source, R.id.tv_price_right, "field 'mTvPriceRight'", HSingTextXView.class);
  }

    @Override
    public void unbind() {
        BuyOptionsAdapter.BuyOptionsHolder target = this.target;
        // Because target was cleared on the first call, a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTips = null;
        target.mTvPrice = null;
        target.mTvPriceRight = null;
    }
}
