/*
 * Holds live-room UI state as LiveData: the room's user list, the user count, a timer state and a
 * follow (focus) state. The user list and count are written only through this class and handed out
 * as read-only LiveData views, while the timer and focus holders are returned as mutable LiveData.
 * The count and room ownership come from LiveRoomJNI native calls, and focus is decided by
 * ownership first, then by RelationManager for the current room id. All writes use setValue, so
 * callers must be on the main thread.
 */
package com.quavovo.hsing.room.live.viewmodel;

import JNI.pack.LiveRoomJNI;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.quavovo.hsing.model.LRoomInfo;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.RelationManager;

import java.util.List;

public final class LiveRoomStateViewModel2 extends ViewModel {
    /**
     * Backing holder for the user list; userList below is this same object typed as LiveData, so
     * outside code can observe but not set it.
     */
    private final MutableLiveData<List<LRoomUserInfo>> userListData = new MutableLiveData<>();
    private final LiveData<List<LRoomUserInfo>> userList;
    /**
     * Backing holder for the user count, exposed read-only through userNumber the same way.
     */
    private final MutableLiveData<Integer> userNumberData;
    private final LiveData<Integer> userNumber;
    private final MutableLiveData<TimeState> timeState;
    private final MutableLiveData<FocusState> focusState;

    public LiveRoomStateViewModel2() {
        this.userList = this.userListData;
        this.userNumberData = new MutableLiveData<>();
        this.userNumber = this.userNumberData;
        this.timeState = new MutableLiveData<>();
        this.focusState = new MutableLiveData<>();
    }

    public final LiveData<List<LRoomUserInfo>> getUserList() {
        return this.userList;
    }

    public final LiveData<Integer> getUserNumber() {
        return this.userNumber;
    }

    public final MutableLiveData<TimeState> getTimeState() {
        return this.timeState;
    }

    public final MutableLiveData<FocusState> getFocusState() {
        return this.focusState;
    }

    public final void setTimeStopped() {
        this.timeState.setValue(TimeState.TIME_STOP);
    }

    public final void setUserList(List<LRoomUserInfo> list) {
        this.userListData.setValue(list);
    }

    /**
     * Reads the count from the native layer on every call rather than caching it, logs it, then
     * publishes it to observers.
     */
    public final void refreshUserNumber() {
        final int userNum = LiveRoomJNI.getUserNum();
        LogUtil.logDebug("refreshUserNumber", String.valueOf(userNum));
        this.userNumberData.setValue(userNum);
    }

    public final void setFocused() {
        this.focusState.setValue(FocusState.FOCUSED);
    }

    public final void setNotFocused() {
        this.focusState.setValue(FocusState.NOT_FOCUSED);
    }

    /**
     * The room owner always counts as focused; otherwise the current room's id is looked up in
     * RelationManager to choose FOCUSED or NOT_FOCUSED.
     */
    public final void checkFocus() {
        if (LiveRoomJNI.isMyRoom()) {
            this.setFocused();
        } else {
            final RelationManager instance = RelationManager.getInstance();
            final LRoomInfo lRoomInfo = LiveRoomJNI.getCurrentRoomInfo();
            if (instance.isFocused(lRoomInfo.getRoomId())) {
                this.setFocused();
            } else {
                this.setNotFocused();
            }
        }
    }

    public enum TimeState {
        TIME_ING(0),
        TIME_STOP(1);

        TimeState(int value) {}
    }

    public enum FocusState {
        NOT_FOCUSED(0),
        FOCUSED(1);

        FocusState(int value) {}
    }
}
