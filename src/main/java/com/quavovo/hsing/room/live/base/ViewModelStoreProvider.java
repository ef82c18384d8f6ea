package com.quavovo.hsing.room.live.base;

import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.internal.Lambda;

import com.quavovo.hsing.room.live.control.LiveRoomService;

public final class ViewModelStoreProvider extends Lambda<ViewModelStore> implements kotlin.jvm.functions.Function0<ViewModelStore> {
    public static final ViewModelStoreProvider instance = new ViewModelStoreProvider();

    public ViewModelStoreProvider() {
        super(0);
    }


    @Override
    public final ViewModelStore invoke() {
        // Looked up on every call, so it returns the store of whatever owner LiveRoomService holds
        // at that moment.
        return LiveRoomService.getInstance().getViewModelOwner().getViewModelStore();
    }
}
