package com.quavovo.hsing.room.live.base;

import androidx.lifecycle.ViewModelProvider;

import n.h0.d.m_2;

public final class ViewModelFactoryProvider extends m_2<ViewModelProvider.Factory> implements n.h0.c.a<ViewModelProvider.Factory> {
    public static final ViewModelFactoryProvider instance = new ViewModelFactoryProvider();

    public ViewModelFactoryProvider() {
        super(0);
    }


    @Override
    public final ViewModelProvider.Factory invoke() {
        // Delegates on every call, so no factory is cached here.
        return ViewExtKt.getFactory();
    }
}
