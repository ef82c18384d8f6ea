/*
 * Identifies one audience member by mUid alone, so equals and hashCode make sets and maps treat
 * entries with the same uid as one. toString gives the uid as text.
 */
package com.quavovo.hsing.model;

import java.util.Random;

public class KtvRoomAudience {
    public int mUid;
    public int mRole;

    public UserInfo mUserInfo;

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof KtvRoomAudience) {
            return ((KtvRoomAudience) o).mUid == mUid;
        } else {
            // For a null or non-audience object this falls back to the Object identity check.
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        return mUid;
    }

    @Override
    public String toString() {
        if (mUid != 0) {
            return String.valueOf(mUid);
        } else {
            // A zero uid gives the current time in milliseconds plus a random 0 to 99. The result
            // may differ on each call.
            return String.valueOf(System.currentTimeMillis() + new Random().nextInt(100));
        }
    }
}
