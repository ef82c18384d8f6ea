/*
 * Immutable pair of an int price and a long expire_time, both fixed by the constructor without
 * checks.
 */
package com.quavovo.hsing.room.live.bean;

public final class GuardPrice {
    private final long expire_time;
    private final int price;

    public GuardPrice(int price, long expire_time) {
        this.price = price;
        this.expire_time = expire_time;
    }

    public final long getExpire_time() {
        return this.expire_time;
    }

    public final int getPrice() {
        return this.price;
    }
}
