package com.quavovo.hsing.model;

import java.util.List;

/**
 * The red envelopes of a room with their count and the server time (seconds) of the answer.
 */
public class RedEnvelopeRoomRecordModel extends BaseResponse<RedEnvelopeRoomRecordModel.RedEnvelopeDatas> {

    public static class RedEnvelopeDatas {
        private int total_num;
        private long svrtime;
        private List<GiftRedEnvelopeInfoModel> gplist;

        public int getTotal_num() {
            return total_num;
        }

        public long getSvrtime() {
            return svrtime;
        }

        public List<GiftRedEnvelopeInfoModel> getGplist() {
            return gplist;
        }
    }
}
