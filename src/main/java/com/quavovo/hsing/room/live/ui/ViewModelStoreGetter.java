/*
 * Hands the activity's ViewModelStore to LiveSettingActivity's ViewModelLazy, reading it only when
 * invoked rather than at construction.
 */
package com.quavovo.hsing.room.live.ui;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreGetter extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    final ComponentActivity activity;

    @Override
    public final ViewModelStore invoke() {
        ViewModelStore store = this.activity.getViewModelStore();
        return store;
    }

    public ViewModelStoreGetter(ComponentActivity activity) {
        // The arity 0 passed to super means invoke takes no arguments.
        super(0);
        this.activity = activity;
    }
}
