/*
 * Provides one process-wide ViewModelStore, so every lookup through it gets the same view model
 * instances. clearViewModelStore swaps in an empty store, so only later lookups create new ones.
 */
package com.quavovo.hsing.ui.recorded.material;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

public final class SharedViewModelStore implements ViewModelStoreOwner {
    public static final SharedViewModelStore instance = new SharedViewModelStore();
    private static ViewModelStore viewModelStore = new ViewModelStore();

    private SharedViewModelStore() {
    }

    public final void clearViewModelStore() {
        viewModelStore = new ViewModelStore();
    }

    @Override
    public ViewModelStore getViewModelStore() {
        return viewModelStore;
    }
}
