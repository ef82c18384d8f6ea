/*
 * Immutable pair of an int guard_type and an int price, set once in the constructor without
 * validation.
 */
package com.quavovo.hsing.room.live.bean;

public final class GuardStarType {
    private final int guard_type;
    private final int price;

    public GuardStarType(int guard_type, int price) {
        this.guard_type = guard_type;
        this.price = price;
    }

    public final int getGuard_type() {
        return this.guard_type;
    }

    public final int getPrice() {
        return this.price;
    }
}
