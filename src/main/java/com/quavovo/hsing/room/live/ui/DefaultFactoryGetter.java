/*
 * Supplies the activity's default ViewModel factory on demand, as the factory producer that
 * LiveSettingActivity hands to its ViewModelLazy.
 */
package com.quavovo.hsing.room.live.ui;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DefaultFactoryGetter extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    final ComponentActivity activity;

    @Override
    public final ViewModelProvider.Factory invoke() {
        ViewModelProvider.Factory factory = this.activity.getDefaultViewModelProviderFactory();
        return factory;
    }

    public DefaultFactoryGetter(ComponentActivity activity) {
        // The arity 0 passed to super means invoke takes no arguments.
        super(0);
        this.activity = activity;
    }
}
