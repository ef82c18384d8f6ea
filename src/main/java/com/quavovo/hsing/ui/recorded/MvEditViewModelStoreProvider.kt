/*
 * Hands back the activity's ViewModel store, read from the activity each time it is invoked.
 */
package com.quavovo.hsing.ui.recorded

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/** Supplies the activity's ViewModel store. */
class MvEditViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
