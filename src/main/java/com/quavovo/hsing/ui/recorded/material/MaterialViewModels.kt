package com.quavovo.hsing.ui.recorded.material

import androidx.lifecycle.ViewModelLazy

/**
 * The MaterialViewModel shared by the recording screens, taken from the shared store:
 * `private val materialViewModel: MaterialViewModel by materialViewModels()`.
 */
fun materialViewModels(): Lazy<MaterialViewModel> = ViewModelLazy(
    MaterialViewModel::class,
    ViewModelStoreSupplier.viewModelStoreSupplier,
    ViewModelFactorySupplier.viewModelFactorySupplier
)
