/*
 * Singleton Kotlin one-argument function that accepts a Throwable and discards it, returning Unit.
 * It only rejects a null argument, and a non-Throwable argument fails the cast in invoke.
 */
package com.quavovo.hsing.ui.recorded.material;

import kotlin.Unit;

/** Error handler that ignores any errors; same as {@link IgnoredErrorHandler}. */
final class SilentErrorHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final SilentErrorHandler INSTANCE = new SilentErrorHandler();

    @Override
    public Object invoke(Object error) {
        ignore((Throwable) error);
        return Unit.INSTANCE;
    }

    SilentErrorHandler() {
        super(1);
    }

    public final void ignore(Throwable it) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
    }
}
