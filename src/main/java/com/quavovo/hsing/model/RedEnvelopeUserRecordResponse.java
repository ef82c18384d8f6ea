package com.quavovo.hsing.model;

import java.util.List;

/**
 * The user's sent red envelopes with the bean and coin totals they cost.
 */
public class RedEnvelopeUserRecordResponse {
    private List<RedEnvelopeUserRecordModel> list;
    private int send_bean_total;
    private int send_coin_total;

    public List<RedEnvelopeUserRecordModel> getList() {
        return list;
    }

    public int getSend_bean_total() {
        return send_bean_total;
    }

    public int getSend_coin_total() {
        return send_coin_total;
    }
}
