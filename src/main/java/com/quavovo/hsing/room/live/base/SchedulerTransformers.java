/*
 * Supplies one shared ObservableTransformer that subscribes the upstream on RxJava's io scheduler
 * and delivers results on Android's main thread, for use with Observable.compose.
 * ioToMainTransformer returns the same stateless InstanceHelper for every element type through a
 * raw, unchecked cast.
 */
package com.quavovo.hsing.room.live.base;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SchedulerTransformers {


    public static final Companion INSTANCE = new Companion(null);


    public static final class Companion {
        public final <T> io.reactivex.rxjava3.core.ObservableTransformer<T, T> ioToMainTransformer() {
            return SchedulerTransformers.Companion.InstanceHelper.instance;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        static final class InstanceHelper<Upstream, Downstream>
                implements io.reactivex.rxjava3.core.ObservableTransformer {
            public static final InstanceHelper instance = new InstanceHelper();

            @Override
            public final io.reactivex.rxjava3.core.ObservableSource apply(io.reactivex.rxjava3.core.Observable observable) {
                Intrinsics.checkNotNullParameter(observable, "observable");
                // subscribeOn picks where the upstream work runs, and observeOn then moves each
                // emission, error and completion to the main thread.
                return observable
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
            }
        }
    }
}
