/*
 * Plain holder pairing a store product's id, name, price and count with its SkuDetails.
 */
package com.quavovo.hsing.model;

import com.android.billingclient.api.SkuDetails;

public class CoinProduct {
	public String mProductId;
	public String mProductName;
	public String mProductPrice;
	public int mCount;

	public SkuDetails mSku;
}
