package com.quavovo.hsing.room.live.base

import android.content.ContextWrapper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import com.quavovo.hsing.room.live.control.LiveRoomService

/**
 * One NewInstanceFactory is created once and handed to every caller of getFactory.
 */
private val sharedFactory = ViewModelProvider.NewInstanceFactory()

fun View.getFragmentActivity(): FragmentActivity? {
    var context = this.context
    // Unwraps ContextWrapper layers until a FragmentActivity is found. Returns null if the chain
    // ends without one.
    while (context is ContextWrapper) {
        if (context is FragmentActivity) {
            return context
        }
        context = context.baseContext
    }
    return null
}

/**
 * 查找View的LifecycleOwner
 */
fun View.getLifecycleOwner(): LifecycleOwner {
    var context = this.context
    // There is no null fallback. If no context in the chain is a LifecycleOwner, the cast to
    // ContextWrapper eventually throws.
    while (context !is LifecycleOwner) {
        context = (context as ContextWrapper).baseContext
    }
    return context
}

/**
 * 获取一个共享的factory
 */
fun getFactory() = sharedFactory

/**
 * The LifecycleOwner of view, for callers that pass the view in.
 */
@JvmName("lifecycleOwnerOf")
fun getLifecycleOwner(view: View): LifecycleOwner = view.getLifecycleOwner()

/**
 * The LifecycleOwner of this view, as a property.
 */
val View.lifecycleOwner: LifecycleOwner
    @JvmName("viewLifecycleOwner") get() = getLifecycleOwner()

/**
 * A view model of the live room, from the store LiveRoomService holds, so every part of the room
 * shares one instance of each class.
 */
inline fun <reified VM : ViewModel> viewModels(): Lazy<VM> =
    ViewModelLazy(VM::class, { LiveRoomService.instance.viewModelOwner.viewModelStore }, { getFactory() })
