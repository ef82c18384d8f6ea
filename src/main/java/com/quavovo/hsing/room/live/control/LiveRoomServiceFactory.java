/*
 * Constructor reference that LiveRoomService's lazy holder calls to build its single instance; the
 * super call records arity 0 and the constructor's name and signature.
 */
package com.quavovo.hsing.room.live.control;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class LiveRoomServiceFactory extends FunctionReferenceImpl implements Function0 {

    public static final LiveRoomServiceFactory INSTANCE = new LiveRoomServiceFactory();

    LiveRoomServiceFactory() {
        super(0, LiveRoomService.class, "<init>", "<init>()V", 0);
    }

    @Override
    public final LiveRoomService invoke() {
        return new LiveRoomService(null);
    }
}
