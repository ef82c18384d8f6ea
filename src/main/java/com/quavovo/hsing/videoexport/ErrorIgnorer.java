package com.quavovo.hsing.videoexport;

import n.Unit;
import n.h0.c.Function1;
import n.h0.d.Intrinsics;
import n.h0.d.Lambda;

/**
 * Throwable handler that drops its argument. The shared instance returns Unit and has no other
 * effect.
 */
final class ErrorIgnorer extends Lambda implements Function1<Throwable, Unit> {
    public static final ErrorIgnorer instance = new ErrorIgnorer();

    ErrorIgnorer() {
        super(1);
    }

    @Override
    public Unit invoke(Throwable th) {
        handle(th);
        return Unit.a;
    }

    public final void handle(Throwable th) {
        Intrinsics.e(th, "it");
    }
}
