/*
 * Kotlin function object that takes a Throwable, checks it is not null, discards it and returns
 * Unit; one shared instance is exposed for use as an error callback.
 */
package com.quavovo.hsing.videoexport;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ErrorIgnorer extends Lambda<Unit> implements Function1<Throwable, Unit> {
    public static final ErrorIgnorer instance = new ErrorIgnorer();

    ErrorIgnorer() {
        // The 1 passed to Lambda is the function's arity, matching Function1's single argument.
        super(1);
    }

    @Override
    public Unit invoke(Throwable th) {
        handle(th);
        return Unit.INSTANCE;
    }

    public final void handle(Throwable th) {
        Intrinsics.checkNotNullParameter(th, "it");
    }
}
