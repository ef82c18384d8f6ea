/*
 * Maps a lucky-box JSON entry onto the gift fields of its parent class, so it can be used wherever
 * the parent gift item is expected. parseFromJson reads the box fields with non-throwing opt
 * getters, then adapter copies them into the inherited id, price, name and image. equals and
 * hashCode extend the parent's versions with the four box fields.
 */
package com.quavovo.hsing.model;

import android.os.Build;

import java.util.Arrays;

import org.json.JSONObject;

public class LuckyBoxGiftItem extends FriendsSongMenuGiftItem {
    /**
     * 礼包类型
     */
    public int mLuckyBoxType;
    /**
     * 一口价
     */
    private int mLuckyBoxCoin;
    /**
     * 礼包名
     */
    private String mLuckyBoxName;
    /**
     * 图片地址
     */
    private String mLuckyBoxImg;

    private static void adapter(LuckyBoxGiftItem item) {
        // The id mixes type and price: boxType 3 with price 100 gives -3 * 2 + 100 = 94.
        item.mId = - item.mLuckyBoxType * 2 + item.mLuckyBoxCoin;
        item.mPrice = item.mLuckyBoxCoin;
        item.mName = item.mLuckyBoxName;
        item.mImage = item.mLuckyBoxImg;
    }

    public static LuckyBoxGiftItem parseFromJson(JSONObject json) {
        LuckyBoxGiftItem item = new LuckyBoxGiftItem();
        // optInt and optString do not throw on a missing key; they give 0 or an empty string, so
        // adapter always runs on a complete item.
        item.mLuckyBoxType = json.optInt("boxType");
        item.mLuckyBoxCoin = json.optInt("price");
        item.mLuckyBoxName = json.optString("name");
        item.mLuckyBoxImg = json.optString("image");
        item.mLTag = json.optString("ltag");
        adapter(item);
        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || LuckyBoxGiftItem.class != o.getClass()) return false;

        // Parent state must match first, so two boxes with equal box fields but different tags or
        // other inherited values are not equal.
        if(!super.equals(o)) {
            return false;
        }


        LuckyBoxGiftItem that = (LuckyBoxGiftItem) o;

        // After parseFromJson the name and image are non-null because optString substitutes an
        // empty string.
        return mLuckyBoxType == that.mLuckyBoxType &&
                mLuckyBoxCoin == that.mLuckyBoxCoin &&
                mLuckyBoxName.equals(that.mLuckyBoxName)&&
                mLuckyBoxImg.equals(that.mLuckyBoxImg);
    }

    @Override
    public int hashCode() {
        // Below KITKAT only the parent's hash is used, so items that differ only in box fields
        // share a hash there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Arrays.hashCode(new Object[]{
                    super.hashCode(),
                    mLuckyBoxType,
                    mLuckyBoxCoin,
                    mLuckyBoxName,
                    mLuckyBoxImg
            });
        }else {
            return super.hashCode();
        }
    }
}
