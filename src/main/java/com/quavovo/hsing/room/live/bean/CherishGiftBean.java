/*
 * Plain mutable holder of eight text fields describing one entry, with no parsing and no checks
 * beyond rejecting null.
 */
package com.quavovo.hsing.room.live.bean;

import kotlin.jvm.internal.Intrinsics;

public final class CherishGiftBean {
    /**
     * Every field starts empty and each setter throws on null, so no getter ever returns null and
     * an unset field reads as "".
     */
    private String id = "";
    private String gid = "";
    private String bag_type = "";
    /**
     * nums and price are Strings here, so any arithmetic needs the caller to parse them and to
     * decide what an empty value means.
     */
    private String nums = "";
    /**
     * status and treasure_type are free text as well; no set of allowed values is enforced.
     */
    private String status = "";
    private String gift_name = "";
    private String price = "";
    private String treasure_type = "";

    public CherishGiftBean() {
    }

    public final String getBag_type() {
        return this.bag_type;
    }

    public final String getGid() {
        return this.gid;
    }

    public final String getGift_name() {
        return this.gift_name;
    }

    public final String getId() {
        return this.id;
    }

    public final String getNums() {
        return this.nums;
    }

    public final String getPrice() {
        return this.price;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getTreasure_type() {
        return this.treasure_type;
    }

    /**
     * Each setter replaces the field in place with no copy, so every holder of this object sees
     * the new value.
     */
    public final void setBag_type(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.bag_type = str;
    }

    public final void setGid(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.gid = str;
    }

    public final void setGift_name(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.gift_name = str;
    }

    public final void setId(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.id = str;
    }

    public final void setNums(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.nums = str;
    }

    public final void setPrice(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.price = str;
    }

    public final void setStatus(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.status = str;
    }

    public final void setTreasure_type(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.treasure_type = str;
    }
}
