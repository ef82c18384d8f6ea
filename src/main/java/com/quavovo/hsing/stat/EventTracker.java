package com.quavovo.hsing.stat;

import com.quavovo.hsing.utils.firebase.FirebaseEvents;

/**
 * Named analytics events of the room screens, logged through FirebaseEvents.
 */
public class EventTracker {
    public static final String VIDEO_ORDER = "Order_a_video_song_in_a_karaoke_room";

    public static void track(String event) {
        FirebaseEvents.companion.logEvent(event);
    }
}
