package com.quavovo.hsing.model;

/**
 * Answer to opening a gift-money red envelope: the coins received.
 */
public class RedEnvelopeItem extends BaseResponse<RedEnvelopeItem.ResponseDataBean> {

    public static class ResponseDataBean {
        private int coin;

        public int getCoin() {
            return coin;
        }
    }
}
