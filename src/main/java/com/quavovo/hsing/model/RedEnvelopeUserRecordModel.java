package com.quavovo.hsing.model;

/**
 * A red envelope the user sent, as listed in the user's records: the envelope plus what it
 * cost and in which currency (0 coins, otherwise beans).
 */
public class RedEnvelopeUserRecordModel extends GiftRedEnvelopeInfoModel {
    private int cost;
    private int currency;

    public int getCost() {
        return cost;
    }

    public int getCurrency() {
        return currency;
    }
}
