/*
 * Extends the song-menu gift item with one extra integer flag read from the is_activity key, and
 * keeps equals and hashCode consistent with that flag.
 */
package com.quavovo.hsing.model;

import android.os.Build;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGiftItem extends FriendsSongMenuGiftItem {
    public int mIsActivity;

    /**
     * Fills the inherited fields through the shared initItem step first, then reads is_activity
     * with optInt, so a missing or non-numeric key leaves the flag at 0 instead of throwing; only
     * initItem can throw JSONException here.
     */
    public static ActivityGiftItem parseFromJson(JSONObject json) throws JSONException {
        ActivityGiftItem item = new ActivityGiftItem();
        FriendsSongMenuGiftItem.initItem(item, json);
        item.mIsActivity = json.optInt("is_activity");
        return item;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ActivityGiftItem.class != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        ActivityGiftItem that = (ActivityGiftItem) obj;
        if (mIsActivity != that.mIsActivity) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // From KitKat on, the flag is mixed with the parent hash; on older SDKs the flag is
        // ignored, which still agrees with equals because equal items share the parent hash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Arrays.hashCode(new Object[]{super.hashCode(), mIsActivity});
        } else {
            return super.hashCode();
        }
    }
}
