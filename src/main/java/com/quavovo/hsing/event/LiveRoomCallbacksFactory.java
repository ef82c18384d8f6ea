/*
 * Zero-argument function given to Kotlin's lazy in LiveRoomCallbacks; each invoke builds a new
 * LiveRoomCallbacks, and the Lazy calls it only once.
 */
package com.quavovo.hsing.event;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class LiveRoomCallbacksFactory extends Lambda<LiveRoomCallbacks> implements Function0<LiveRoomCallbacks> {
    public static final LiveRoomCallbacksFactory INSTANCE = new LiveRoomCallbacksFactory();

    LiveRoomCallbacksFactory() {
        super(0);
    }

    @Override
    public final LiveRoomCallbacks invoke() {
        return new LiveRoomCallbacks(null);
    }
}
