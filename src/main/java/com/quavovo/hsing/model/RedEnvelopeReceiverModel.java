package com.quavovo.hsing.model;

/**
 * A user who opened a red envelope: who, when (ts, in seconds) and the gift received.
 */
public class RedEnvelopeReceiverModel {
    private int uid;
    private String uid_name;
    private UserInfo uinfo;
    private long ts;
    private int giftid;

    public int getUid() {
        return uid;
    }

    public String getUidName() {
        return uid_name;
    }

    public UserInfo getUinfo() {
        return uinfo;
    }

    public long getTs() {
        return ts;
    }

    public int getGiftid() {
        return giftid;
    }
}
