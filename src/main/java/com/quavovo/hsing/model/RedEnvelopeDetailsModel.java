package com.quavovo.hsing.model;

import java.util.List;

/**
 * Details of a room red envelope: whether the user opened it and what it gave, what remains and
 * who opened it.
 */
public class RedEnvelopeDetailsModel extends BaseResponse<RedEnvelopeDetailsModel.RedEnvelopeDatas> {

    public static class RedEnvelopeDatas {
        private boolean opened;
        private int opened_giftid;
        private int remain;
        private GiftRedEnvelopeInfoModel gpinfo;
        private List<RedEnvelopeReceiverModel> list;

        public boolean isOpened() {
            return opened;
        }

        public int getOpened_giftid() {
            return opened_giftid;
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
