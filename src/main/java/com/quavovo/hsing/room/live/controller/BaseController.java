/*
 * Base for live-room controllers that tie their cleanup to an Android Lifecycle. The constructor
 * registers an observer, and on ON_DESTROY that observer marks the controller destroyed and then
 * calls release(). release() detaches the observer and unregisters this controller from the room
 * event bus, if there is one. A subclass that overrides release() must call super.release(), or
 * the observer and the bus registration both stay in place.
 */
package com.quavovo.hsing.room.live.controller;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.quavovo.hsing.room.live.base.EmptyRoomListener;
import com.quavovo.hsing.room.live.base.RoomEventDispatcher;
import com.quavovo.hsing.room.live.control.LiveRoomService;

/**
 * LiveRoom-项目$的基类控制器
 */
public abstract class BaseController extends EmptyRoomListener {

    private final Lifecycle lifecycle;

    /**
     * Starts false and is set to true in the ON_DESTROY handler before release() runs, so a
     * subclass's release() already sees isDestroyed() as true.
     */
    private boolean destroyed;

    private final LifecycleEventObserver lifecycleObserver;

    public BaseController(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
        this.lifecycleObserver = new LifecycleEventObserver() {
            @Override
            public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    BaseController.this.setDestroyed(true);
                    BaseController.this.release();
                }
            }
        };
        lifecycle.addObserver(lifecycleObserver);
    }

    public final Lifecycle getLifecycle() {
        return lifecycle;
    }

    protected final boolean isDestroyed() {
        return destroyed;
    }

    public void release() {
        // If release() is called directly before ON_DESTROY, the observer is gone afterwards, so
        // the destroyed flag stays false.
        lifecycle.removeObserver(lifecycleObserver);
        RoomEventDispatcher eventBus = LiveRoomService.getInstance().getEventBus();
        // The service may have no event bus at this point; in that case there is nothing to
        // unregister.
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    protected final void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

}
