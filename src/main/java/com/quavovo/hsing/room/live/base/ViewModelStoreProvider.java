package com.quavovo.hsing.room.live.base;

import androidx.lifecycle.ViewModelStore;

import n.h0.d.m_2;

import com.quavovo.hsing.room.live.control.LiveRoomService;

public final class ViewModelStoreProvider extends m_2<ViewModelStore> implements n.h0.c.a<ViewModelStore> {
    public static final ViewModelStoreProvider instance = new ViewModelStoreProvider();

    public ViewModelStoreProvider() {
        super(0);
    }


    @Override
    public final ViewModelStore invoke() {
        // Looked up on every call, so it returns the store of whatever owner LiveRoomManager holds
        // at that moment.
        return LiveRoomService.LiveRoomManager.getInstance().getViewModelOwner().getViewModelStore();
    }
}
