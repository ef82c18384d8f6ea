/*
 * Holds the karaoke room's current mode, the seat index and the mic item being sung, and answers
 * yes/no questions about the room from them and from RoomRouter. The mode is cached: getMode fills
 * it from the room info the first time and keeps it until reset or setMode, while the isModeN
 * checks read the cached field as is and the named checks below go through getMode. Room
 * properties, the password and user roles are not cached; each call reads them from RoomRouter
 * again. Setters are plain writes, so callers keep this state current.
 */
package com.quavovo.hsing.room.kroom.helper;

import JNI.pack.RoomRouter;

import android.text.TextUtils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;

public class RoomStatus {
    /**
     * -1 means not read yet; getMode loads it from the room info on demand.
     */
    private int mode = -1;
    /**
     * -1 means nobody; any value above -1 counts as seated.
     */
    private int seatIndex = -1;
    private KMicItem micItem;

    public RoomStatus() {
    }

    public void reset() {
        this.mode = -1;
        this.seatIndex = -1;
        this.micItem = null;
    }

    /**
     * Asks RoomRouter only when seated, otherwise null.
     */
    public KRoomUserInfo getSeatUserInfo() {
        return this.isSeated()?RoomRouter.getUserInfo(this.seatIndex):null;
    }

    public int getSeatIndex() {
        return this.seatIndex;
    }

    public KMicItem getMicItem() {
        return this.micItem;
    }

    public int getMode() {
        KRoomInfo info;
        // If the room info is null the mode stays -1 and the next call tries again; once set it is
        // not reloaded until reset or setMode.
        if(this.mode == -1 && (info = RoomRouter.getRoomInfo()) != null) {
            this.mode = info.getMode();
        }

        return this.mode;
    }

    public boolean hasMicItem() {
        return this.micItem != null;
    }

    /**
     * Like the other isModeN checks, this reads the field without loading it, so all of them are
     * false while the mode is still -1.
     */
    public boolean isMode2() {
        return this.mode == 2;
    }

    public boolean isMode0() {
        return this.mode == 0;
    }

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
        // Compares the seat index with the current user's id from the application context.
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

    public boolean isModeOther() {
        // Also true while the mode is -1.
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

    // ---- The room's state under the names the room screens ask by. The mode is the code of
    // KRoomInfo.getMode(): 0 plain, 1 PK, 2 family PK, 3 ring (arena), 4 multi-radio, 6 multi-KTV,
    // 7 melee. The seat index holds the host's uid and the mic item the song being sung. Roles:
    // 500 owner, 400 admin, 10 member, 2000 muted, 3000 blocked.

    private static final int ROLE_OWNER = 500;
    private static final int ROLE_ADMIN = 400;
    private static final int ROLE_MEMBER = 10;
    private static final int ROLE_MUTED = 2000;

    private boolean modeIs(int code) {
        // Goes through getMode, so unlike the isModeN checks this can load the mode from
        // RoomRouter.
        return getMode() == code;
    }

    private KRoomInfo.Propers propers() {
        KRoomInfo info = RoomRouter.getRoomInfo();
        return info != null ? info.getPropers() : null;
    }

    private int myRole() {
        KRoomUserInfo me = RoomRouter.getUserInfo(RoomRouter.getMyUid());
        // 0 when the user's own info is missing, which matches none of the role constants, so
        // isOwner and isAdmin give false.
        return me != null ? me.getRole() : 0;
    }

    public void setPkMode(int mode) { setMode(mode); }
    public boolean isNormalMode() { return modeIs(0); }
    public boolean isPkMode() { return modeIs(1); }
    public boolean isFamilyPkMode() { return modeIs(2); }
    public boolean isRingMode() { return modeIs(3); }
    public boolean isArenaMode() { return modeIs(3); }
    public boolean isMultiRadioMode() { return modeIs(4); }
    public boolean isRadioSeatMode() { return modeIs(4); }
    public boolean isMultiKtvMode() { return modeIs(6); }
    public boolean isMultiKtv() { return modeIs(6); }
    public boolean isMeleeMode() { return modeIs(7); }
    public boolean isSeatMode() { return modeIs(4) || modeIs(6); }
    public boolean isVoiceChatMode() { return isSeatMode(); }
    public boolean isMultiMode() { return isSeatMode() || modeIs(7); }
    public boolean isCompactMode() { return isMultiMode(); }
    public boolean isChallengeHidden() { return isMultiMode(); }
    public boolean isChorusEnabled() { return !isMultiMode(); }
    public boolean isMultiRadioEnabled() { return modeIs(4); }
    public boolean isRadioSeatEnabled() { return modeIs(4); }
    public boolean isMultiKtvEnabled() { return modeIs(6); }
    public boolean isFamilyPkEnabled() { return modeIs(2); }
    public boolean isPkActive() { return modeIs(1) || modeIs(2) || modeIs(3); }
    public boolean isPkRunning() { return isPkActive(); }
    public boolean isRingActive() { return modeIs(3); }
    public boolean isCrossRoomPk() { return modeIs(1) || modeIs(2); }
    public boolean isEnabled() { return isMultiMode(); }

    /**
     * A multi-radio room, whose seats are RadioSeatManager's.
     */
    public boolean isRadioMode() { return modeIs(4); }
    /**
     * Reads RoomRouter's mode directly, not the cached field, so it can differ from getMode until
     * this class is updated.
     */
    public boolean isLiveEntryHidden() { return RoomRouter.getMode() != 0; }
    public boolean isRadioPk() { return isLiveEntryHidden() && isPkActive(); }

    /**
     * A game (PK, ring or melee) is on; it is preparing until its first song starts.
     */
    public boolean isActive() { return isPkActive() || modeIs(7); }
    /**
     * A game counts as running once a mic item is set; for example mode 3 with no mic item is
     * preparing.
     */
    public boolean isPreparing() { return isActive() && !hasMicItem(); }
    public boolean isRunning() { return isActive() && hasMicItem(); }
    public boolean isBusy() { return isActive(); }
    public boolean isPkMatching() { return isFamilyPkMode() && !hasMicItem(); }

    /**
     * The room's state has been read.
     */
    public boolean isReady() { return mode != -1; }

    public boolean isMultiRadioKtv() {
        KRoomInfo.Propers p = propers();
        // A mode 4 room whose properties are missing counts as not radio KTV.
        return modeIs(4) && p != null && p.getRadio_ktv_opened() == 1;
    }

    /**
     * Example: mode 6 gives true; mode 4 gives true only when radio KTV is opened.
     */
    public boolean isMicQueueEnabled() { return !modeIs(4) || isMultiRadioKtv(); }
    public boolean isOpen() { return isMicQueueEnabled(); }

    public boolean isLocked() {
        KRoomInfo info = RoomRouter.getRoomInfo();
        // Locked means a non-empty password in the room info; no room info means unlocked.
        return info != null && !TextUtils.isEmpty(info.getPasswd());
    }

    public boolean isLimitedMode() {
        KRoomInfo.Propers p = propers();
        // Any positive mic limit counts; 0 or missing properties do not.
        return p != null && p.getMic_limit() > 0;
    }

    public boolean isChallengeAllowed() {
        KRoomInfo.Propers p = propers();
        return p != null && p.getGift_challenge() == 1;
    }

    public boolean isEntertainmentMode() {
        KRoomInfo.Propers p = propers();
        return p != null && p.getLess_win_more_opened() == 1;
    }

    public boolean isAmuseMode() { return isEntertainmentMode(); }

    /**
     * An anchor room, where listeners link their mic to the anchor.
     */
    public boolean isLinkMode() {
        KRoomInfo.Propers p = propers();
        return p != null && (p.getLive_type() == KRoomInfo.LIVE_TYPE_ANCHOR || p.getLive_type() == KRoomInfo.LIVE_TYPE_ANCHOR_RADIO);
    }

    public boolean isMicAllowed() {
        KRoomInfo.Propers p = propers();
        // Mic is allowed only for the one-talk-open-mic control type.
        return p != null && p.getMic_control() == KRoomInfo.CONTROL_TYPE_ONE_TALK_OPEN_MIC;
    }

    public boolean isLinkMicOpen() { return isLinkMode() && isMicAllowed(); }

    public boolean isOwner() { return myRole() == ROLE_OWNER; }
    public boolean isAdmin() { return myRole() == ROLE_ADMIN; }
    public boolean isManager() { return isOwner() || isAdmin(); }
    public boolean hasManagePermission() { return isManager(); }
    public boolean canOrderSong() { return isManager(); }

    public boolean isRoomMember(int uid) {
        KRoomUserInfo user = RoomRouter.getUserInfo(uid);
        // Half-open range: roles 10 and 500 pass, 2000 and 3000 fail, and a uid with no user info
        // gives false.
        return user != null && user.getRole() >= ROLE_MEMBER && user.getRole() < ROLE_MUTED;
    }

    public KRoomUserInfo getOwnerInfo() { return RoomRouter.getOwnerInfo(); }

    /**
     * The host helpers below read and write the same seat index field, so setting the host also
     * changes isSeated and getSeatUserInfo.
     */
    public void setHostId(int uid) { setSeatIndex(uid); }
    public int getHostUid() { return getSeatIndex(); }
    public boolean isHostUid(int uid) { return isSeatIndex(uid); }
    public boolean isHost(int uid) { return isSeatIndex(uid); }
    public boolean isHost() { return isSelfSeated(); }
    public boolean isHostMode() { return isSelfSeated(); }
    public boolean isHostSeat() { return isSeated(); }
    public KRoomUserInfo getRankFirstUser() { return getSeatUserInfo(); }

    public void updateMic(KMicItem item) { setMicItem(item); }
    public KMicItem getSingingMic() { return getMicItem(); }
    public boolean hasSinger() { return hasMicItem(); }
    public boolean isMicHeld() { return hasMicItem(); }
    /**
     * False with no mic item; otherwise the item itself says whether it is the user's.
     */
    public boolean isOnMic() { return micItem != null && micItem.isMyMic(); }
    /**
     * True for the host or for the current singer's uid.
     */
    public boolean isOnStage(int uid) { return isSeatIndex(uid) || (micItem != null && micItem.getUid() == uid); }

    /**
     * The song being sung is a chorus, and the user sings its second part.
     */
    public boolean isChorusMode() { return micItem != null && micItem.getPropers().getChorus() == 1; }
    public boolean isDuetRunning() { return isChorusMode(); }
    /**
     * The chorus partner must equal the user's own uid from RoomRouter.
     */
    public boolean isJoined() { return isChorusMode() && micItem.getPropers().getPartner() == RoomRouter.getMyUid(); }

    /**
     * These read the lottery and activity modules from RoomModuleHub on every call.
     */
    public boolean isLotteryRunning() { return RoomModuleHub.getLotteryModule().isRunning(); }
    public boolean isVoteRunning() { return RoomModuleHub.getActivityModule().isRunning(); }
    public boolean isPlayMode() { return isLotteryRunning(); }
}
