/*
 * Hands back the activity's default ViewModel factory, read from the activity each time the
 * function is invoked.
 */
package com.quavovo.hsing.ui.recorded

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/** Supplies the activity's default ViewModel factory. */
class PlaybackDefaultFactoryProvider(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
