/*
 * Describes one gift offered in a song-menu gift list: its price, currency, images, effect
 * resources and flag bits. A JSON object goes through parseFriendsSongMenuGiftItemFromJson, which
 * hands it to initItem to fill a new instance. The predicates then classify the gift: by currency,
 * by the proper tag, by id for the room red envelope, and by flag bits for neon and support.
 * equals and hashCode compare the same set of fields. compareTo orders gifts from the highest
 * price to the lowest.
 */
package com.quavovo.hsing.model;

import android.os.Build;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsSongMenuGiftItem implements Serializable, Comparable<FriendsSongMenuGiftItem> {
    public static final int ID_FLOWER = 0;

    /**
     * Negative ids cannot come from a real gift list and mark special entries; only ID_RED_ENVELOP
     * is checked by code in this class.
     */
    public static final int ID_LUCKY_BOX = -2;

    // 房间内红包,-1表示红包礼物
    public static final int ID_RED_ENVELOP = -1;

    public static final String IMAGE_FLOWER = "image_flower";

    /**
     * The proper value that, together with a zero price, makes isFreeTicket true.
     */
    public static final String PROPER_PK = "pk";

    private static final long serialVersionUID = 560757436768710821L;
    public String currency;
    /**
     * Bit mask built from GiftFlag values, so one gift can carry several flags at once, e.g. 2|16
     * = 18.
     */
    public int flag;// 见枚举GiftFlag
    public int global;
    public int isVip;
    public int mAmount;
    public int mChallenge;
    public int mChallengeSwift;
    public int mDiscount;
    public int mDiscountPrice;
    public int mExtraCharm;
    public int mId;
    public String mImage;
    public String mLTag;
    public String mName;
    public int mPrice;
    public String mProper;
    public String mRTag;

    public int mSeq;

    public int mTicket;

    public int nobleType;
    public String preview_url;
    public int resource_idx;
    public String resource_new;
    public String resource_url;

    public int type;
    public int accompany;

    /**
     * A global gift ("global" 1) is the one that takes the room's screen.
     */
    public boolean isGlobalGift(){
        return global == 1;
    }

    /**
     * Keys read with has() leave the field untouched when the key is absent, so a reused item
     * keeps its old value. Keys read with opt*() always overwrite: with 0 for ints or "" for
     * strings when the key is missing. getInt/getString throw JSONException when the key is
     * present but holds a value they cannot convert.
     */
    protected static void initItem(FriendsSongMenuGiftItem item, JSONObject jsonObject)
            throws JSONException {
        if (jsonObject.has("id")) {
            item.mId = jsonObject.getInt("id");
        }
        if (jsonObject.has("name")) {
            item.mName = jsonObject.getString("name");
        }
        if (jsonObject.has("price")) {
            item.mPrice = jsonObject.getInt("price");
        }
        if (jsonObject.has("image")) {
            item.mImage = jsonObject.getString("image");
        }
        if (jsonObject.has("amount")) {
            item.mAmount = jsonObject.getInt("amount");
        }
        if (jsonObject.has("vip")) {
            item.isVip = jsonObject.getInt("vip");
        }
        if (jsonObject.has("type")) {
            item.type = jsonObject.getInt("type");
        }
        if (jsonObject.has("resource_idx")) {
            item.resource_idx = jsonObject.getInt("resource_idx");
        }
        if (jsonObject.has("global")) {
            item.global = jsonObject.getInt("global");
        }
        if (jsonObject.has("resource_url")) {
            item.resource_url = jsonObject.getString("resource_url");
        }
        if (jsonObject.has("preview_url")) {
            item.preview_url = jsonObject.getString("preview_url");
        }
        if (jsonObject.has("currency")) {
            item.currency = jsonObject.getString("currency");
        }
        if (jsonObject.has("nobleid")) {
            item.nobleType = jsonObject.getInt("nobleid");
        }
        // From here on, mProper, the tags and resource_new are never null after parsing, only
        // possibly empty, which isFreeTicket and equals rely on.
        item.mProper = jsonObject.optString("proper");
        item.mTicket = jsonObject.optInt("ticket");
        item.mLTag = jsonObject.optString("ltag");
        item.mRTag = jsonObject.optString("rtag");
        item.resource_new = jsonObject.optString("resource_new");
        item.mExtraCharm = jsonObject.optInt("extra_charm");
        item.mSeq = jsonObject.optInt("seq");
        item.mChallenge = jsonObject.optInt("challenge");
        item.mChallengeSwift=jsonObject.optInt("challenge_swift");
        item.mDiscount = jsonObject.optInt("discount");
        item.mDiscountPrice = jsonObject.optInt("discount_price");
        // flag and accompany are assigned only when present, so their previous values survive a
        // missing key.
        if (jsonObject.has("flag")) {
            item.flag = jsonObject.optInt("flag");
        }
        if (jsonObject.has("accompany")) {
            item.accompany = jsonObject.optInt("accompany");
        }
    }

    public static FriendsSongMenuGiftItem parseFriendsSongMenuGiftItemFromJson(
            JSONObject jsonObject) throws JSONException {
        FriendsSongMenuGiftItem song = new FriendsSongMenuGiftItem();
        FriendsSongMenuGiftItem.initItem(song, jsonObject);
        return song;
    }

    /**
     * java.util.Objects exists only from API 19 (KITKAT). Older devices therefore fall back to
     * identity equality, where only the same instance is equal. flag and accompany are not part of
     * the field comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        FriendsSongMenuGiftItem that = (FriendsSongMenuGiftItem) o;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return mId == that.mId &&
                    mPrice == that.mPrice &&
                    mAmount == that.mAmount &&
                    isVip == that.isVip &&
                    type == that.type &&
                    resource_idx == that.resource_idx &&
                    global == that.global &&
                    mTicket == that.mTicket &&
                    nobleType == that.nobleType &&
                    mExtraCharm == that.mExtraCharm &&
                    mSeq == that.mSeq &&
                    mChallenge == that.mChallenge &&
                    mChallengeSwift==that.mChallengeSwift &&
                    mDiscount == that.mDiscount &&
                    mDiscountPrice == that.mDiscountPrice &&
                    Objects.equals(mName, that.mName) &&
                    Objects.equals(mImage, that.mImage) &&
                    Objects.equals(currency, that.currency) &&
                    Objects.equals(mProper, that.mProper) &&
                    Objects.equals(mLTag, that.mLTag) &&
                    Objects.equals(mRTag, that.mRTag) &&
                    Objects.equals(resource_url, that.resource_url) &&
                    Objects.equals(preview_url, that.preview_url) &&
                    Objects.equals(resource_new, that.resource_new);
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so two items that are equal by field also
        // hash alike. The int fields are boxed into the Object array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Arrays.hashCode(
                    new Object[]{mId, mName, mPrice, mImage, mAmount, isVip, type, resource_idx, global, currency, mProper, mTicket, mLTag, mRTag, nobleType, mExtraCharm, mSeq, resource_url,
                            preview_url, resource_new, mChallenge,mChallengeSwift, mDiscount, mDiscountPrice});
        } else {
            return super.hashCode();
        }
    }

    /**
     * 是否比币礼物.
     *
     * @return true, 是币礼物
     */
    public boolean isCoin() {
        // Null-safe check: a null currency counts as neither coin nor free.
        return currency != null && currency.equals("coin");
    }

    /**
     * 是否是免费礼物.
     *
     * @return true,是免费礼物;
     */
    public boolean isFree() {
        // Only the "bean" currency counts as free; "coin" and any other value do not.
        return currency != null && currency.equals("bean");
    }

    /**
     * 是否是免费点歌券.
     *
     * @return true;
     */
    public boolean isFreeTicket() {
        // Both conditions are required, e.g. a "pk" gift priced 5 is not a free ticket.
        return mProper != null && mProper.equals(PROPER_PK) && mPrice == 0;
    }

    public boolean isNeon() {
        // Bit test on flag: with flag 18 (16|2), isNeon and isSupport are both true and the other
        // flags are false.
        return (flag & (GiftFlag.GIFT_NEON.getFlag())) > 0;
    }

    // 房间内红包
    public boolean isRoomRedEnvelope() {
        return mId == ID_RED_ENVELOP;
    }

    public boolean isSupport() {
        return (flag & (GiftFlag.GIFT_SUPPORT.getFlag())) > 0;
    }

    /**
     * Orders gifts by descending price. For this price 10 and another price 30, the result is
     * 30-10=20 > 0, so this item sorts after the dearer one.
     */
    @Override
    public int compareTo(FriendsSongMenuGiftItem another) {
        return another.mPrice - mPrice;
    }

    /**
     * Each value is a distinct power of two, so flags combine with OR and are tested with AND.
     */
    public enum GiftFlag {
        GIFT_FACE(1), GIFT_NEON(2), GIFT_LUCKY(4), GIFT_CHERISH(8), GIFT_SUPPORT(16);
        private int flag;

        GiftFlag(int i) {
            flag = i;
        }

        /**
         * Private, but still reachable from the enclosing class's isNeon and isSupport.
         */
        private int getFlag() {
            return flag;
        }
    }

}
