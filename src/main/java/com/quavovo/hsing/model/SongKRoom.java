/*
 * Extends the works item with a recommended-room entry. The companion's parseFromJSON builds one
 * from a JSON object: it wraps the whole object in RecomKTV, copies "desc" and reads "friend_uid".
 * The getters for mKRoomDesc and mRecomKTV throw Kotlin's uninitialized-property exception while
 * the field is null, and the setters reject null. Read them only after parseFromJSON or the
 * setters have run.
 */
package com.quavovo.hsing.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class SongKRoom extends SongFriendsCircleItem {

    public static final Companion Companion = new Companion(null);

    private int friendUid;

    public int getFriendUid() {
        return friendUid;
    }

    public void setFriendUid(int uid) {
        this.friendUid = uid;
    }

    /**
     * Both fields are public, so direct assignment skips the setters' null checks; a null assigned
     * here makes the matching getter throw.
     */
    public String mKRoomDesc;
    public RecomKTV mRecomKTV;

    public final String getMKRoomDesc() {
        String string = mKRoomDesc;
        if (string != null) {
            return string;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mKRoomDesc");
        throw null;
    }

    public final void setMKRoomDesc(String desc) {
        Intrinsics.checkNotNullParameter(desc, "<set-?>");
        this.mKRoomDesc = desc;
    }

    public final RecomKTV getMRecomKTV() {
        RecomKTV recomKTV = mRecomKTV;
        if (recomKTV != null) {
            return recomKTV;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mRecomKTV");
        throw null;
    }

    public final void setMRecomKTV(RecomKTV recomKTV) {
        Intrinsics.checkNotNullParameter(recomKTV, "<set-?>");
        this.mRecomKTV = recomKTV;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Only the room fields are set; all inherited work fields keep their defaults, and
         * friendUid is 0 when "friend_uid" is absent.
         */
        public final SongKRoom parseFromJSON(JSONObject json) {
            Intrinsics.checkNotNullParameter(json, "json");
            SongKRoom songKRoom = new SongKRoom();
            songKRoom.setMRecomKTV(new RecomKTV(json));
            String optString = json.optString("desc");
            Intrinsics.checkNotNullExpressionValue(optString, "json.optString(\"desc\")");
            songKRoom.setMKRoomDesc(optString);
            songKRoom.setFriendUid(json.optInt("friend_uid"));
            return songKRoom;
        }
    }
}
