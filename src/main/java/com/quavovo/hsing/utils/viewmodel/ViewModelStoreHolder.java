/*
 * ViewModelStoreOwner backed by one ViewModelStore, created with the holder and returned on every
 * request.
 */
package com.quavovo.hsing.utils.viewmodel;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

public final class ViewModelStoreHolder implements ViewModelStoreOwner {
   private final ViewModelStore store = new ViewModelStore();

   @Override
   public ViewModelStore getViewModelStore() {
      return store;
   }
}
