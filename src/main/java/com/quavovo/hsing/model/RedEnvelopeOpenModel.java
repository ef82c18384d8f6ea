/*
 * Payload type of the BaseResponse for opening a room red envelope. RedEnvelopeDatas has getters
 * and no setters, so nothing here changes its values after they are set.
 */
package com.quavovo.hsing.model;

import java.util.List;

/**
 * Answer to opening a room red envelope: the gift received, what remains and who opened it.
 */
public class RedEnvelopeOpenModel extends BaseResponse<RedEnvelopeOpenModel.RedEnvelopeDatas> {

    public static class RedEnvelopeDatas {
        private boolean opened;
        /**
         * The gift this open gave; the details answer carries the same value as opened_giftid.
         */
        private int giftid;
        private int remain;
        private GiftRedEnvelopeInfoModel gpinfo;
        private List<RedEnvelopeReceiverModel> list;

        public boolean isOpened() {
            return opened;
        }

        public int getGiftid() {
            return giftid;
        }

        public int getRemain() {
            return remain;
        }

        public GiftRedEnvelopeInfoModel getGpinfo() {
            return gpinfo;
        }

        public List<RedEnvelopeReceiverModel> getList() {
            return list;
        }
    }
}
