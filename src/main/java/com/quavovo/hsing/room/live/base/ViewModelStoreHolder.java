/*
 * Owns one ViewModelStore, created with the holder and returned on every call, so ViewModels kept
 * in it live as long as the holder does.
 */
package com.quavovo.hsing.room.live.base;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

public final class ViewModelStoreHolder
        implements ViewModelStoreOwner {
    private final ViewModelStore store = new ViewModelStore();

    @Override
    public ViewModelStore getViewModelStore() {
        return this.store;
    }
}
