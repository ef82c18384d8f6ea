/*
 * RecyclerView holder built from a data-binding object: the binding's root becomes the item view,
 * and getBinding returns that same binding so adapters can fill it.
 */
package com.quavovo.hsing.room.live.base;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class BindingViewHolder<T extends ViewDataBinding>
        extends RecyclerView.ViewHolder {
    private T binding;

    public BindingViewHolder(T binding) {
        super(binding.getRoot());
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.binding = binding;
    }

    public final T getBinding() {
        return this.binding;
    }
}
