/*
 * Serializable holder for one sent or received gift: image URL, id, name, price, charm, lucky
 * award, effect resource fields, type and two session strings. It has only getters and setters and
 * applies no defaults or checks, so every field stays at null, 0 or false until set.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;

public class GiftBean implements Serializable {

    private String url;

    private int charm;

    private int giftId;

    private String name;

    private int price;

    private int lucky_award;

    private String session;

    /**
     * Stored as a boolean here, while FriendsSongMenuGiftItem keeps an int and tests global == 1;
     * nothing in this class converts between the two.
     */
    private boolean isGlobalGift;

    private int resource_idx;

    private String resource_url;

    private String resource_new;

    private int type;

    /**
     * Kept separate from session; no code here links or derives one from the other.
     */
    private String sessionId;

    public int getCharm() {
        return charm;
    }

    public int getGiftId() {
        return giftId;
    }

    public int getLucky_award() {
        return lucky_award;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public int getResource_idx() {
        return resource_idx;
    }

    public String getResource_new() {
        return resource_new;
    }

    public String getResource_url() {
        return resource_url;
    }

    public String getSession() {
        return session;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isGlobalGift() {
        return isGlobalGift;
    }

    public void setCharm(int charm) {
        this.charm = charm;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    /**
     * Named after the boolean property convention (isGlobalGift/setGlobalGift) rather than the
     * field name.
     */
    public void setGlobalGift(boolean isGlobalGift) {
        this.isGlobalGift = isGlobalGift;
    }

    public void setLucky_award(int lucky_award) {
        this.lucky_award = lucky_award;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setResource_idx(int resource_idx) {
        this.resource_idx = resource_idx;
    }

    public void setResource_new(String resource_new) {
        this.resource_new = resource_new;
    }

    public void setResource_url(String resource_url) {
        this.resource_url = resource_url;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
