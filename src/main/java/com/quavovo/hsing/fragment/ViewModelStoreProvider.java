/*
 * Supplies a ViewModelStore on demand by calling the wrapped producer, casting its result to a
 * ViewModelStoreOwner and returning that owner's store. The producer runs on every invoke, so the
 * store comes from whatever owner it currently returns.
 */
package com.quavovo.hsing.fragment;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {

    @Override
    public final ViewModelStore invoke() {
        final ViewModelStoreOwner ownerProducer = (ViewModelStoreOwner) this.ownerProducer.invoke();

        ViewModelStore viewModelStore = ownerProducer.getViewModelStore();

        Intrinsics.checkExpressionValueIsNotNull(viewModelStore, "ownerProducer().viewModelStore");

        return viewModelStore;
    }

    final Function0 ownerProducer;

    public ViewModelStoreProvider(Function0 ownerProducer) {
        super(0);

        this.ownerProducer = ownerProducer;
    }
}
