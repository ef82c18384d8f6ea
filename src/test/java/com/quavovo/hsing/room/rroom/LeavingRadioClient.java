package com.quavovo.hsing.room.rroom;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import JNI.pack.KRadioJNI;

/** RadioRoomTest's radio client that also records the app's leaving the room through it. */
@Implements(KRadioJNI.class)
public class LeavingRadioClient extends RadioRoomTest.RadioClient {
    @Implementation
    protected static boolean leaveRoom() {
        return calls.add("leaveRoom");
    }
}
