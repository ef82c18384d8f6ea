/*
 * Keeps the process-wide live room state: whether a room is joined, its LRoomInfo, the ViewModel
 * store and the event dispatcher. init creates the store and the dispatcher, then registers this
 * service and the room view models as listeners. release clears all of them and resets the joined
 * state. The overridden join callbacks set or clear joined and roomInfo, which LiveRoomEntry reads
 * to choose how to enter a room. init must run before getViewModelOwner is used, including by
 * leaveRoom while joined.
 */
package com.quavovo.hsing.room.live.control;

import JNI.pack.LiveRoomJNI;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.quavovo.hsing.event.LiveRoomEventListener;
import com.quavovo.hsing.model.LRoomInfo;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.room.live.base.EmptyRoomListener;
import com.quavovo.hsing.room.live.base.RoomEventDispatcher;
import com.quavovo.hsing.room.live.base.ViewModelStoreHolder;
import com.quavovo.hsing.room.live.viewmodel.LiveAnimViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveBannerViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveCherishViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveDynamicConfigViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveFUToolsViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveGuardViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveMsgViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveRedPacketViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveRoleViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomBottomViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomEventHandler;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomStateViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveSendGiftViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveViewModel;
import com.quavovo.hsing.room.live.viewmodel.InviteViewModel;
import com.quavovo.hsing.room.live.viewmodel.OnlineAwardViewModel;
import com.quavovo.hsing.utils.LogUtil;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class LiveRoomService extends EmptyRoomListener {

    private static final Lazy instanceLazy;

    public static final LiveRoomServiceCompanion companion = new LiveRoomServiceCompanion(null);

    /**
     * Non-null only between init and release; init registers listeners only when it has to create
     * this, so they are not registered twice.
     */
    private RoomEventDispatcher eventBus;
    /**
     * Changed only by onLiveRoomJoined, onLiveRoomJoinFailed and release.
     */
    private boolean joined;

    /**
     * Filled from LiveRoomJNI on a successful join and cleared on failure or release;
     * LiveRoomEntry compares its room id with anchor uids.
     */
    private LRoomInfo roomInfo;
    /**
     * Owns the ViewModelStore the room view models live in; getViewModelOwner requires it to be
     * set.
     */
    private ViewModelStoreHolder viewModelOwner;

    public static final class LiveRoomServiceCompanion {

        private LiveRoomServiceCompanion() {
        }

        public LiveRoomServiceCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final LiveRoomService getInstance() {
            return getInstanceInternal();
        }

        private final LiveRoomService getInstanceInternal() {
            return (LiveRoomService) LiveRoomService.getInstanceLazy().getValue();
        }
    }

    /**
     * The companion under the name Kotlin-style callers use.
     */
    public static final LiveRoomServiceCompanion Companion = companion;

    /**
     * The singleton, for callers that read it as a field.
     */
    public static final LiveRoomService instance;

    static {
        Lazy lazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, LiveRoomServiceFactory.INSTANCE);
        instanceLazy = lazy;
        // Forcing the lazy value here creates the service when the class loads, so instance,
        // getInstance and the companion's getInstance all return the same object.
        instance = (LiveRoomService) lazy.getValue();
    }

    public static LiveRoomService getInstance() {
        return instance;
    }

    private LiveRoomService() {
    }

    public static final Lazy getInstanceLazy() {
        return instanceLazy;
    }

    /**
     * Does nothing if eventBus is null. Registers this service first, then seventeen view models
     * fetched from the shared store. ViewModelProvider returns one instance per class while the
     * store lives, so leaveRoom later reaches the same LiveViewModel registered here. Each class
     * listed must implement LiveRoomEventListener, or its cast throws ClassCastException.
     */
    private final void initViewModels() {
        RoomEventDispatcher roomEventDispatcher = this.eventBus;
        if (roomEventDispatcher != null) {
            roomEventDispatcher.register(this);
            ViewModel liveViewModel = new ViewModelProvider(getViewModelOwner()).get(LiveViewModel.class);
            roomEventDispatcher.register((LiveRoomEventListener) liveViewModel);
            ViewModel liveMsgViewModel = new ViewModelProvider(getViewModelOwner()).get(LiveMsgViewModel.class);
            roomEventDispatcher.register((LiveRoomEventListener) liveMsgViewModel);
            ViewModel liveSendGiftViewModel = new ViewModelProvider(getViewModelOwner()).get(LiveSendGiftViewModel.class);
            roomEventDispatcher.register((LiveRoomEventListener) liveSendGiftViewModel);
            ViewModel onlineAwardViewModel = new ViewModelProvider(getViewModelOwner()).get(OnlineAwardViewModel.class);
            roomEventDispatcher.register((LiveRoomEventListener) onlineAwardViewModel);
            ViewModel liveAnimViewModel = new ViewModelProvider(getViewModelOwner()).get(LiveAnimViewModel.class);
            roomEventDispatcher.register((LiveRoomEventListener) liveAnimViewModel);
            ViewModel liveRoomBottomViewModel = new ViewModelProvider(getViewModelOwner()).get(LiveRoomBottomViewModel.class);
            roomEventDispatcher.register((LiveRoomEventListener) liveRoomBottomViewModel);
            ViewModel liveRoomEventHandler = new ViewModelProvider(getViewModelOwner()).get(LiveRoomEventHandler.class);
            roomEventDispatcher.register((LiveRoomEventListener) liveRoomEventHandler);
            ViewModel liveBannerViewModel = new ViewModelProvider(getViewModelOwner()).get(LiveBannerViewModel.class);
            roomEventDispatcher.register((LiveRoomEventListener) liveBannerViewModel);
            ViewModel inviteViewModel = new ViewModelProvider(getViewModelOwner()).get(InviteViewModel.class);
            roomEventDispatcher.register((LiveRoomEventListener) inviteViewModel);
            ViewModel liveDynamicConfigViewModel = new ViewModelProvider(getViewModelOwner()).get(LiveDynamicConfigViewModel.class);
            roomEventDispatcher.register((LiveRoomEventListener) liveDynamicConfigViewModel);
            ViewModel liveRoomStateViewModel = new ViewModelProvider(getViewModelOwner()).get(LiveRoomStateViewModel.class);
            roomEventDispatcher.register((LiveRoomEventListener) liveRoomStateViewModel);
            ViewModel liveRedPacketViewModel = new ViewModelProvider(getViewModelOwner()).get(LiveRedPacketViewModel.class);
            roomEventDispatcher.register((LiveRoomEventListener) liveRedPacketViewModel);
            ViewModel liveRoomViewModel = new ViewModelProvider(getViewModelOwner()).get(LiveRoomViewModel.class);
            roomEventDispatcher.register((LiveRoomEventListener) liveRoomViewModel);
            ViewModel liveCherishViewModel = new ViewModelProvider(getViewModelOwner()).get(LiveCherishViewModel.class);
            roomEventDispatcher.register((LiveRoomEventListener) liveCherishViewModel);
            ViewModel liveFUToolsViewModel = new ViewModelProvider(getViewModelOwner()).get(LiveFUToolsViewModel.class);
            roomEventDispatcher.register((LiveRoomEventListener) liveFUToolsViewModel);
            ViewModel liveGuardViewModel = new ViewModelProvider(getViewModelOwner()).get(LiveGuardViewModel.class);
            roomEventDispatcher.register((LiveRoomEventListener) liveGuardViewModel);
            ViewModel liveRoleViewModel = new ViewModelProvider(getViewModelOwner()).get(LiveRoleViewModel.class);
            roomEventDispatcher.register((LiveRoomEventListener) liveRoleViewModel);
        }
    }

    /**
     * Does nothing when not joined; otherwise it hands off to the stored LiveViewModel. joined
     * itself is not changed here, only by the join callbacks or by release, so isJoined may stay
     * true after this returns.
     */
    public final void leaveRoom() {
        if (this.joined) {
            new ViewModelProvider(getViewModelOwner()).get(LiveViewModel.class).leaveRoom();
        }
    }

    public final RoomEventDispatcher getEventBus() {
        return this.eventBus;
    }

    public final LRoomInfo getRoomInfo() {
        return this.roomInfo;
    }

    /**
     * Throws through Intrinsics.checkNotNull before init or after release.
     */
    public final ViewModelStoreHolder getViewModelOwner() {
        ViewModelStoreHolder viewModelStoreHolder = this.viewModelOwner;
        Intrinsics.checkNotNull(viewModelStoreHolder);
        return viewModelStoreHolder;
    }

    /**
     * Once both objects exist, a repeated call does nothing, because view models are registered
     * only when a new dispatcher is created. After release, both are rebuilt and fresh view models
     * are registered.
     */
    public final void init() {
        LogUtil.logVerbose("LiveRoomService", "init");
        if (this.viewModelOwner == null) {
            this.viewModelOwner = new ViewModelStoreHolder();
        }
        if (this.eventBus == null) {
            this.eventBus = new RoomEventDispatcher();
            initViewModels();
        }
    }

    public final boolean isJoined() {
        return this.joined;
    }

    /**
     * Clearing the store first lets the held view models be cleared before the holder is dropped.
     * Then the dispatcher is released and the state reset, so isJoined is false and getRoomInfo is
     * null until the next successful join. Called before init, it only resets the fields.
     */
    public final void release() {
        LogUtil.logVerbose("LiveRoomService", "release");
        ViewModelStoreHolder viewModelStoreHolder = this.viewModelOwner;
        ViewModelStore viewModelStore = viewModelStoreHolder != null ? viewModelStoreHolder.getViewModelStore() : null;
        if (viewModelStore != null) {
            viewModelStore.clear();
        }
        this.viewModelOwner = null;
        RoomEventDispatcher roomEventDispatcher = this.eventBus;
        if (roomEventDispatcher != null) {
            roomEventDispatcher.release();
        }
        this.eventBus = null;
        this.joined = false;
        this.roomInfo = null;
    }

    /**
     * The join data and the user list are only logged; room info is read from LiveRoomJNI instead.
     */
    @Override
    public void onLiveRoomJoined(int code, JSONObject data, List<LRoomUserInfo> users) {
        LogUtil.logVerbose("LiveRoomService", "onJoinSuccess " + code + " " + data + " " + users);
        this.joined = true;
        this.roomInfo = LiveRoomJNI.getCurrentRoomInfo();
    }

    @Override
    public void onLiveRoomJoinFailed(int code, int reason, String message) {
        LogUtil.logVerbose("LiveRoomService", "onJoinFailed " + code + " " + reason + " " + message);
        this.joined = false;
        this.roomInfo = null;
    }

    public LiveRoomService(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}
