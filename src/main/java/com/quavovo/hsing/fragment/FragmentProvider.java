/*
 * Wraps one fragment as a no-argument function that returns it on every call, serving as the owner
 * producer for a view model store.
 */
package com.quavovo.hsing.fragment;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FragmentProvider extends Lambda<Fragment> implements Function0<Fragment> {

    @Override
    public final Fragment invoke() {
        return this.fragment;
    }

    final Fragment fragment;

    public FragmentProvider(Fragment fragment) {
        super(0);

        this.fragment = fragment;
    }
}
