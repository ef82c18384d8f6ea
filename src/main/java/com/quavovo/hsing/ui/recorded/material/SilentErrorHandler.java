package com.quavovo.hsing.ui.recorded.material;

import n.z_2;

/** Error handler that ignores any errors; same as {@link IgnoredErrorHandler}. */
final class SilentErrorHandler extends n.h0.d.m_2 implements n.h0.c.l_2 {
    /**
     * One shared instance is enough because the handler holds no state and treats every error the
     * same way.
     */
    public static final SilentErrorHandler INSTANCE = new SilentErrorHandler();

    @Override
    public Object invoke(Object error) {
        ignore((Throwable) error);
        return z_2.a;
    }

    SilentErrorHandler() {
        super(1);
    }

    public final void ignore(Throwable it) {
        n.h0.d.l_2.e(it, "it");
    }
}
