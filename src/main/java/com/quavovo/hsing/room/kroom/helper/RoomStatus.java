package com.quavovo.hsing.room.kroom.helper;

import JNI.pack.RoomRouter;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;

public class RoomStatus {
    /**
     * -1 means the mode is not known yet.
     */
    private int mode = -1;
    private int seatIndex = -1;
    private KMicItem micItem;

    public RoomStatus() {
    }

    public void reset() {
        this.mode = -1;
        this.seatIndex = -1;
        this.micItem = null;
    }

    public KRoomUserInfo getSeatUserInfo() {
        return this.isSeated()?RoomRouter.getUserInfo(this.seatIndex):null;
    }

    public int getSeatIndex() {
        return this.seatIndex;
    }

    public KMicItem getMicItem() {
        return this.micItem;
    }

    /**
     * Fills the mode from room info only while it is still -1. The isModeN checks read the field
     * directly, so they all stay false until this method or setMode has stored a value.
     */
    public int getMode() {
        KRoomInfo info;
        if(this.mode == -1 && (info = RoomRouter.getRoomInfo()) != null) {
            this.mode = info.getMode();
        }

        return this.mode;
    }

    public boolean hasMicItem() {
        return this.micItem != null;
    }

    public boolean isMode2() {
        return this.mode == 2;
    }

    public boolean isMode0() {
        return this.mode == 0;
    }

    /**
     * Any index of 0 or above counts as seated. reset() puts it back to -1.
     */
    public boolean isSeated() {
        return this.seatIndex > -1;
    }

    public boolean isMode6() {
        return this.mode == 6;
    }

    public boolean isMode4() {
        return this.mode == 4;
    }

    public boolean isMode7() {
        return this.mode == 7;
    }

    public boolean isSelfSeated() {
        return this.isSeatIndex(HSingApplication.getContext().getUserId());
    }

    public boolean isMode4Or6Or7() {
        return this.mode == 4 || this.mode == 6 || this.isMode7();
    }

    public boolean isMode4Or6() {
        return this.mode == 4 || this.mode == 6;
    }

    public boolean isMode1() {
        return this.mode == 1;
    }

    /**
     * Also true while the mode is still unknown (-1).
     */
    public boolean isModeOther() {
        return !this.isMode1() && !this.isMode2() && !this.isMode3();
    }

    public boolean isMode1Or2Or3() {
        return this.isMode1() || this.isMode2() || this.isMode3();
    }

    public boolean isMode3() {
        return this.mode == 3;
    }

    public boolean isSeatIndex(int index) {
        return this.seatIndex == index;
    }

    public void setSeatIndex(int index) {
        this.seatIndex = index;
    }

    public void setMicItem(KMicItem item) {
        this.micItem = item;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
