/*
 * Supplies LiveRoomEntry's lazy holder with its single instance; the SYNCHRONIZED lazy calls
 * invoke once, and super(0) declares no arguments.
 */
package com.quavovo.hsing.room.live.control;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class LiveRoomEntryFactory extends Lambda<LiveRoomEntry> implements Function0<LiveRoomEntry> {

    public static final LiveRoomEntryFactory INSTANCE = new LiveRoomEntryFactory();

    LiveRoomEntryFactory() {
        super(0);
    }

    @Override
    public final LiveRoomEntry invoke() {
        return new LiveRoomEntry(null);
    }
}
