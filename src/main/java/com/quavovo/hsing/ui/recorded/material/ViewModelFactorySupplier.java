/*
 * Supplies the ViewModelProvider.Factory that ViewModelLazy uses to create a view model missing
 * from the shared store. Each invoke asks ViewExtKt.getFactory again, and one shared instance is
 * exposed for the adapters.
 */
package com.quavovo.hsing.ui.recorded.material;

import androidx.lifecycle.ViewModelProvider;

import com.quavovo.hsing.room.live.base.ViewExtKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelFactorySupplier extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    public static final ViewModelFactorySupplier viewModelFactorySupplier = new ViewModelFactorySupplier();

    public ViewModelFactorySupplier() {
        super(0);
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        return ViewExtKt.getFactory();
    }
}
