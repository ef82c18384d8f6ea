/*
 * Supplies ViewModelLazy with the store to search. Each invoke reads SharedViewModelStore again,
 * so a lookup made after clearViewModelStore uses the new, empty store.
 */
package com.quavovo.hsing.ui.recorded.material;

import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreSupplier extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    public static final ViewModelStoreSupplier viewModelStoreSupplier = new ViewModelStoreSupplier();

    public ViewModelStoreSupplier() {
        super(0);
    }

    @Override
    public final ViewModelStore invoke() {
        return SharedViewModelStore.instance.getViewModelStore();
    }
}
