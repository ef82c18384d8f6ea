package com.quavovo.hsing.room.live.base;

import n.h0.d.g_2;
import n.h0.d.l_2;

public final class SchedulerTransformers {


    public static final Companion INSTANCE = new Companion(null);


    public static final class Companion {
        /**
         * Returns one shared, stateless instance for every T; the raw type makes the cast
         * unchecked.
         */
        public final <T> l.b.a.a.d<T, T> ioToMainTransformer() {
            return SchedulerTransformers.Companion.InstanceHelper.instance;
        }

        private Companion() {
        }

        /**
         * The argument is unused; this only forwards to the private constructor.
         */
        public Companion(g_2 marker) {
            this();
        }

        static final class InstanceHelper<Upstream, Downstream>
                implements l.b.a.a.d {
            public static final InstanceHelper instance = new InstanceHelper();

            @Override
            public final l.b.a.a.c a(l.b.a.a.b observable) {
                l_2.e(observable, "observable");
                return observable
                        .r(l.b.a.h.a.b())
                        .m(io.reactivex.rxjava3.android.b.b.b());
            }
        }
    }
}
