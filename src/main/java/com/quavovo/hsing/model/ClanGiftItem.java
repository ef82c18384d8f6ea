/*
 * A gift item tied to a clan level; it reuses the parent's initItem for the shared fields, then
 * reads family_level, which defaults to 0 when missing.
 */
package com.quavovo.hsing.model;

import android.os.Build;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ClanGiftItem extends FriendsSongMenuGiftItem {
    // 公会等级
    public int mFamilyLevel;

    public static ClanGiftItem parseFromJson(JSONObject json) throws JSONException {
        ClanGiftItem item = new ClanGiftItem();
        initItem(item, json);
        item.mFamilyLevel = json.optInt("family_level");
        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison, so an instance of any subclass never equals a ClanGiftItem.
        if (o == null || ClanGiftItem.class != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ClanGiftItem item = (ClanGiftItem) o;
        return mFamilyLevel == item.mFamilyLevel;
    }

    @Override
    public int hashCode() {
        // From KitKat on, the hash mixes the parent hash with the level; below that the level is
        // left out, so items differing only in level hash alike.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Arrays.hashCode(new Object[]{super.hashCode(), mFamilyLevel});
        } else {
            return super.hashCode();
        }
    }
}
