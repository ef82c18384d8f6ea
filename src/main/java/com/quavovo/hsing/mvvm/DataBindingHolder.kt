/*
 * Wraps a data binding as a RecyclerView row holder over its root view, and getBinding hands it
 * back cast to the caller's type.
 */
package com.quavovo.hsing.mvvm

import androidx.annotation.NonNull
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

open class DataBindingHolder(
    @NonNull
    private val binding: ViewDataBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun <T: ViewDataBinding> getBinding(): T{
        return binding as T
    }
}
