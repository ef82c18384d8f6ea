/*
 * Singleton Kotlin one-argument function that takes a Throwable and discards it, returning Unit.
 * Its only checks are that the argument is not null and, through the cast in invoke, that it is a
 * Throwable.
 */
package com.quavovo.hsing.ui.recorded.material;

import kotlin.Unit;

/**
 * An error handler that literally ignores any errors.
 */
final class IgnoredErrorHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final IgnoredErrorHandler INSTANCE = new IgnoredErrorHandler();

    @Override
    public Object invoke(Object error) {
        ignore((Throwable) error);
        return Unit.INSTANCE;
    }

    IgnoredErrorHandler() {
        super(1);
    }

    public final void ignore(Throwable it) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
    }
}
