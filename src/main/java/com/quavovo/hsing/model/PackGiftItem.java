/*
 * Extends a gift item with backpack data. parseFromJson fills the base fields through initItem,
 * then reads bid, days, num, charm, expiry, scene, flag and accompany from the same JSON object.
 * equals and hashCode add bid, day, count, charm and expiry to the base comparison. leftTime turns
 * the day count or the expiry into a localized remaining-time label.
 */
package com.quavovo.hsing.model;

import android.os.Build;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PackGiftItem extends FriendsSongMenuGiftItem {

    public int mBid;
    public int mDay;
    public int mNum;
    public int mCharm;
    public boolean isYingYuanGift;
    public long mEndTime;
    public int scene;
    public int accompany;

    public static PackGiftItem parseFromJson(JSONObject jsonItem) throws JSONException {
        final PackGiftItem packGiftItem = new PackGiftItem();
        initItem(packGiftItem, jsonItem);

        int gid = jsonItem.optInt("gid");
        // A gid that is 0 or missing keeps the id already set by initItem.
        if (gid != 0) {
            packGiftItem.mId = gid;
        }
        packGiftItem.mBid = jsonItem.optInt("bid");
        packGiftItem.mDay = jsonItem.optInt("days");
        packGiftItem.mNum = jsonItem.optInt("num");
        packGiftItem.mCharm = jsonItem.optInt("charm");
        long endTime = jsonItem.optLong("etime");
        // etime arrives in seconds and is stored in milliseconds to match
        // System.currentTimeMillis; for example, 3600 becomes 3,600,000.
        packGiftItem.mEndTime = endTime * 1000;
        packGiftItem.scene = jsonItem.optInt("scene");
        int flag = jsonItem.optInt("flag");
        // Only a flag of exactly 16 sets this; a value with other bits set alongside 16 gives
        // false.
        packGiftItem.isYingYuanGift = flag == 16;
        packGiftItem.accompany = jsonItem.optInt("accompany");
        return packGiftItem;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || PackGiftItem.class != obj.getClass())
            return false;
        if (!super.equals(obj))
            return false;

        PackGiftItem other = (PackGiftItem) obj;
        // scene, accompany and isYingYuanGift are not compared, so items differing only in those
        // are equal.
        return !(mBid != other.mBid ||
                mDay != other.mDay ||
                mNum != other.mNum ||
                mCharm != other.mCharm ||
                mEndTime != other.mEndTime);
    }

    @Override
    public int hashCode() {
        // From KITKAT on, the hash combines the base hash with the same fields that equals
        // compares. Below that, only the base hash is used, which still keeps equal items on equal
        // hashes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Arrays.hashCode(new Object[]{super.hashCode(),
                    mBid,
                    mDay,
                    mNum,
                    mCharm,
                    mEndTime
            });
        } else {
            return super.hashCode();
        }
    }

    /**
     * An mDay above 1 shows the day count. Otherwise the label is built from the time left until
     * mEndTime, and an expired item falls back to the day label with its mDay.
     */
    public String leftTime() {
        if (mDay > 1) {
            return String.format(Locale.US, HSingApplication.getResString(R.string.day_d), mDay);
        }

        long lastTime = mEndTime - System.currentTimeMillis();
        if (lastTime < 0){
            return String.format(Locale.US, HSingApplication.getResString(R.string.day_d), mDay);
        }
        // remaining time in hours
        float day = lastTime / 1000 / 60 / 60.0f;
        String showTime = "";
        // Above one hour, the value is truncated and 1 is added, so 1.5 shows as 2 hours. At one
        // hour or less it becomes minutes: 0.5 gives 30.0, shown as 31.
        if (day > 1) {
            showTime = String.format(Locale.US, HSingApplication.getResString(R.string.hour_d), (int)day + 1);
        } else {
            float hour = day * 60;
            showTime = String.format(Locale.US, HSingApplication.getResString(R.string.minute_d), (int) hour + 1);
        }

        return showTime;
    }

}
