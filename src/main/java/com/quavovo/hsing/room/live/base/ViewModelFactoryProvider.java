/*
 * Zero-argument Kotlin function object whose invoke asks ViewExtKt.getFactory for the
 * ViewModelProvider.Factory on every call; instance is the shared object.
 */
package com.quavovo.hsing.room.live.base;

import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Lambda;

public final class ViewModelFactoryProvider extends Lambda<ViewModelProvider.Factory> implements kotlin.jvm.functions.Function0<ViewModelProvider.Factory> {
    public static final ViewModelFactoryProvider instance = new ViewModelFactoryProvider();

    public ViewModelFactoryProvider() {
        super(0);
    }


    @Override
    public final ViewModelProvider.Factory invoke() {
        return ViewExtKt.getFactory();
    }
}
