/*
 * Describes the response of a red envelope detail query. The BaseResponse type parameter is
 * ResponseDataBean, which holds the totals and a list of ListBean receivers. Each receiver points
 * to a UinfoBean with the receiver's display data. Every class exposes its fields through getters
 * only.
 */
package com.quavovo.hsing.model;

import java.util.List;

/**
 * Details of a gift-money red envelope: its size, what remains, how long it took to empty
 * (usetime, seconds) and who got how many coins.
 */
public class RedEnvelopeDetailItem extends BaseResponse<RedEnvelopeDetailItem.ResponseDataBean> {

    public static class ResponseDataBean {
        private int num;
        private int remain;
        private int usetime;
        private List<ListBean> list;

        public int getNum() {
            return num;
        }

        public int getRemain() {
            return remain;
        }

        public int getUsetime() {
            return usetime;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One receiver: the user, the time (seconds) and the coins.
         */
        public static class ListBean {
            private UinfoBean uinfo;
            /**
             * ts is in seconds, so it must be multiplied by 1000 before it is used as a Java
             * millisecond time.
             */
            private long ts;
            private int coin;

            public UinfoBean getUinfo() {
                return uinfo;
            }

            public long getTs() {
                return ts;
            }

            public int getCoin() {
                return coin;
            }
        }

        public static class UinfoBean {
            private String headImg;
            private String nick;
            private int isVip;
            private int vipLevel;
            private String identity;

            public String getHeadImg() {
                return headImg;
            }

            public String getNick() {
                return nick;
            }

            public int getIsVip() {
                return isVip;
            }

            public int getVipLevel() {
                return vipLevel;
            }

            public String getIdentity() {
                return identity;
            }
        }
    }
}
