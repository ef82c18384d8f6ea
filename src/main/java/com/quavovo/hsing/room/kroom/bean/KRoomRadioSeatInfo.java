/*
 * Holds per-seat state for a room: who holds the seat, display fields, charm values and melee
 * fields. Instances come from SeatInfo through transform, which either fills a new object for a
 * given position or refreshes an existing one in place. transformKUserInfo builds one from a
 * KRoomUserInfo for a user without a seat. User info is loaded lazily from RoomRouter, sex may be
 * filled in later by an asynchronous user lookup that calls back into the same object, and copy
 * gives a shallow clone.
 */
package com.quavovo.hsing.room.kroom.bean;

import JNI.pack.RoomRouter;

import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.SeatInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.UserInfoManager;

public class KRoomRadioSeatInfo implements UserInfoManager.UserInfoCallback2, Cloneable {

    public boolean enable = true; //是否可用
    public int position; //坐位置，从0开始
    public int uid;
    private KRoomUserInfo userInfo;
    public boolean mute; //是否禁言
    public String avatar = ""; //头像
    public String nick = ""; //昵称
    public String seatResUrl = ""; //seat资源
    /**
     * isSexMale treats only 0 as male; the default 1 and a value still at -1 both count as not
     * male.
     */
    public int sex = 1; //性别，0为男，-1时查询用户信息

    public int rmic_charm;
    public int rmic_all_charm;

    //MR连麦全新相关字段
    public int meleeUState; //全麦相关状态
    public int meleeQuan; //当前手势选择
    public int meleeCountdown; //pk倒计时
    public int meleeWinCoins; //全麦赢得wb数

    /**
     * Private, so instances come from the factory methods or the public three-argument
     * constructor.
     */
    private KRoomRadioSeatInfo() {
    }

    public static KRoomRadioSeatInfo transform(int position, SeatInfo seatInfo) {
        KRoomRadioSeatInfo info = new KRoomRadioSeatInfo();
        info.position = position;
        // A new object starts with meleeUState 0, so the -2 check in the other transform never
        // applies on this path.
        return transform(info, seatInfo);
    }

    public static KRoomRadioSeatInfo transformKUserInfo(KRoomUserInfo s) {
        if (s == null) return null;
        KRoomRadioSeatInfo info = new KRoomRadioSeatInfo();
        // Position -1 marks a user who is not on a seat; GiftSeatAdapter shows an icon instead of
        // a number for it.
        info.position = -1;
        info.enable = true;
        info.uid = s.getUid();
        info.userInfo = s;
        info.mute = false;
        info.avatar = s.getSmallHeadImg();
        info.nick = s.getName();
        info.seatResUrl = "";
        info.sex = s.getPropers().getSex();
        info.rmic_charm = 0;
        info.rmic_all_charm =0;
        return info;
    }

    /**
     * Refreshes info in place and returns the same object; position is left untouched.
     */
    public static KRoomRadioSeatInfo transform(KRoomRadioSeatInfo info, SeatInfo seatInfo) {
        info.enable = seatInfo.isEnable();
        info.uid = seatInfo.getUid();
        // An empty seat with uid 0 or below gets no user info, which later sets meleeUState to -1.
        info.userInfo = seatInfo.getUid() > 0 ?
                RoomRouter.getUserInfo(seatInfo.getUid()) : null;
        info.mute = seatInfo.isMute();
        // When propers are missing, the fields fall back to empty strings, sex 1, charm 0, gesture
        // 0, win coins 0 and countdown 10.
        info.avatar = seatInfo.getPropers() == null ? "" : seatInfo.getPropers().getAvatar();
        info.nick = seatInfo.getPropers() == null ? "" : seatInfo.getPropers().getNick();
        info.seatResUrl = seatInfo.getPropers() == null ? "" : seatInfo.getPropers().getSeatResUrl();
        info.sex = seatInfo.getPropers() == null ? 1 : seatInfo.getPropers().getSex();
        info.rmic_charm = seatInfo.getPropers() == null ? 0 : seatInfo.getPropers().getRmic_charm();
        info.rmic_all_charm = seatInfo.getPropers() == null ? 0 : seatInfo.getPropers().getRmic_all_charm();
        info.meleeQuan = seatInfo.getPropers() == null ? 0 : seatInfo.getPropers().getLwm_last_gesture();
        info.meleeCountdown = seatInfo.getPropers() == null ? 10 : seatInfo.getPropers().getLwm_ready_countdown();
        info.meleeWinCoins = seatInfo.getPropers() == null ? 0 : seatInfo.getPropers().getLwm_win_coins();
        // Without a user, the melee state is -1 whatever propers hold.
        if(info.userInfo == null) {
            info.meleeUState = -1;
        } else {
            int meleeState = seatInfo.getPropers() == null ? -1 : seatInfo.getPropers().getLwm_user_state();
            // When the stored state is -2 and the incoming one is 5, the stored -2 is kept; every
            // other field has already been updated before this return.
            if(meleeState == 5 && info.meleeUState == -2) {
                //新状态为5时保留-2状态
                return info;
            }
            info.meleeUState = meleeState;
        }
        return info;
    }

    /**
     * Leaves uid at 0, so isHold is false and getUserInfo returns the given user info unchanged.
     */
    public KRoomRadioSeatInfo(int position, boolean enable, KRoomUserInfo userInfo) {
        this.position = position;
        this.enable = enable;
        this.userInfo = userInfo;
    }

    public boolean isHold(){
        return uid>0;
    }

    public KRoomUserInfo getUserInfo() {
        // Looks up and caches the user only when the seat is held and nothing is cached yet;
        // otherwise it returns whatever is stored, which for an empty seat is usually null.
        if (uid > 0 && userInfo ==null){
            userInfo = RoomRouter.getUserInfo(uid);
        }
        return userInfo;
    }

    public boolean isSexMale(){
        // With sex at -1, a result the manager returns at once is used immediately; otherwise this
        // call returns false and onGetUserInfoCallback fills sex in later.
        if (sex == -1) {
            UserInfo userInfo = UserInfoManager.getInstance().getUserInfoAsync(uid, this, 0);
            if (userInfo != null) {
                sex = userInfo.sex;
            }
        }
        return sex == 0;
    }

    @Override
    public void onGetUserInfoCallback(boolean success, UserInfo info, Object param) {
        // Replies whose uid no longer matches this seat, for example after reset or a new
        // occupant, are ignored.
        if (info != null && uid == info.uid) {
            sex = info.sex;
        }
    }

    /**
     * Clears occupant data but keeps position and meleeWinCoins; meleeUState goes to -1 and
     * meleeCountdown to 0.
     */
    public void reset() {
        uid = 0;
        userInfo = null;
        enable = true;
        mute = false;
        avatar = "";
        nick = "";
        seatResUrl = "";
        sex = 1;
        rmic_charm =0;
        rmic_all_charm = 0;
        meleeUState = -1;
        meleeQuan = 0;
        meleeCountdown = 0;
    }

    public boolean isMeleePlaying() {
        // False only for states -2 and 4; any other value, including -1 for an empty seat, counts
        // as playing.
        return meleeUState != -2 && meleeUState != 4;
    }

    @Override
    protected Object clone() {
        // Object.clone is shallow, so the copy shares the same userInfo object; null is returned
        // if cloning fails.
        Object ret = null;
        try {
            ret = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Casts the clone back to this type; null comes only from a failed clone.
     */
    public KRoomRadioSeatInfo copy() {
        Object ret = clone();
        if (ret != null && ret instanceof KRoomRadioSeatInfo)
            return (KRoomRadioSeatInfo) ret;
        return null;
    }

}
