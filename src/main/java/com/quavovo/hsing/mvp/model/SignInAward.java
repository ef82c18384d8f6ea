/*
 * Holds one award slot: isReceived treats any nonzero type as taken, while hasGift is true only
 * for positive types.
 */
package com.quavovo.hsing.mvp.model;

public class SignInAward {
    public int type;  // 0 未领取
    public int num;
    public String name;
    public String url;

    public boolean isReceived() {
        return type != 0;
    }

    public boolean hasGift() {
        return type > 0;
    }
}
