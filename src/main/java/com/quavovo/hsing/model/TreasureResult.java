/*
 * Result of opening one treasure pool: the lucky user, the prize and gift, a result text and the
 * candidate list, all set and read through accessors. Being Serializable, it can be written out
 * inside a TreasureResultBean; no serialVersionUID is declared, so Java derives one from the class
 * shape and changing the fields changes it.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;
import java.util.List;

/**
 * 嗨金币宝箱 - 开宝箱结果
 *
 */
public class TreasureResult implements Serializable {
    /**
     * Int ids default to 0 when never set, while the string fields default to null.
     */
    private int lucky_uid; //幸运用户id
    private String lucky_name; //幸运用户昵称
    private String lucky_avatar; //幸运用户头像（URL）
    private String prize; //奖品
    private int gift_id; //礼物id
    private String text; //开宝箱结果
    private String gift_img;//礼物图片地址（URL）
    /**
     * Serializing this object also serializes the list and each TreasureCandidate in it; an
     * element that is not Serializable makes writeObject throw NotSerializableException.
     */
    private List<TreasureCandidate> lists;//候选人信息

    public int getGift_id() {
        return gift_id;
    }

    public String getGift_img() {
        return gift_img;
    }

    public List<TreasureCandidate> getLists() {
        return lists;
    }

    public String getLucky_avatar() {
        return lucky_avatar;
    }

    public String getLucky_name() {
        return lucky_name;
    }

    public int getLucky_uid() {
        return lucky_uid;
    }

    public String getPrize() {
        return prize;
    }

    public String getText() {
        return text;
    }

    public void setGift_id(int gift_id) {
        this.gift_id = gift_id;
    }

    public void setGift_img(String gift_img) {
        this.gift_img = gift_img;
    }

    public void setLists(List<TreasureCandidate> lists) {
        this.lists = lists;
    }

    public void setLucky_avatar(String lucky_avatar) {
        this.lucky_avatar = lucky_avatar;
    }

    public void setLucky_name(String lucky_name) {
        this.lucky_name = lucky_name;
    }

    public void setLucky_uid(int lucky_uid) {
        this.lucky_uid = lucky_uid;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public void setText(String text) {
        this.text = text;
    }
}
