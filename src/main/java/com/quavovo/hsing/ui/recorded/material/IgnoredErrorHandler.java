package com.quavovo.hsing.ui.recorded.material;

import n.z_2;

/**
 * An error handler that literally ignores any errors.
 */
final class IgnoredErrorHandler extends n.h0.d.m_2 implements n.h0.c.l_2 {
    /**
     * One shared instance is enough because the handler holds no state and discards every error it
     * receives.
     */
    public static final IgnoredErrorHandler INSTANCE = new IgnoredErrorHandler();

    @Override
    public Object invoke(Object error) {
        ignore((Throwable) error);
        return z_2.a;
    }

    IgnoredErrorHandler() {
        super(1);
    }

    public final void ignore(Throwable it) {
        n.h0.d.l_2.e(it, "it");
    }
}
