/*
 * Plain mutable holder for an id, a price, a done flag, a title and a content text, with no
 * parsing of its own. title and content start empty and their setters throw on null, so getTitle
 * and getContent never return null; bag_id and price start at 0 and done at false.
 */
package com.quavovo.hsing.room.live.bean;

import kotlin.jvm.internal.Intrinsics;

public final class CherishGiftBagBean {
    private int bag_id;
    private boolean done;
    private int price;
    private String title = "";
    private String content = "";

    public CherishGiftBagBean() {
    }

    public final int getBag_id() {
        return this.bag_id;
    }

    public final String getContent() {
        return this.content;
    }

    public final boolean getDone() {
        return this.done;
    }

    public final int getPrice() {
        return this.price;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setBag_id(int bag_id) {
        this.bag_id = bag_id;
    }

    public final void setContent(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.content = str;
    }

    public final void setDone(boolean done) {
        this.done = done;
    }

    public final void setPrice(int price) {
        this.price = price;
    }

    public final void setTitle(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.title = str;
    }
}
