/*
 * One entry in a user's list of received gift treasures: gift id, image, title and a time value,
 * with plain accessors.
 */
package com.quavovo.hsing.model;

public class GiftTreasureOfMine {

    private int gift_id;
    private String gift_img;
    private String gift_title;
    /**
     * Stored as an int; its unit is not fixed by this class.
     */
    private int time;

    public int getGift_id() {
        return gift_id;
    }

    public String getGift_img() {
        return gift_img;
    }

    public String getGift_title() {
        return gift_title;
    }

    public int getTime() {
        return time;
    }

    public void setGift_id(int gift_id) {
        this.gift_id = gift_id;
    }

    public void setGift_img(String gift_img) {
        this.gift_img = gift_img;
    }

    public void setGift_title(String gift_title) {
        this.gift_title = gift_title;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
