/*
 * Holds a room red packet: the sender uid, its kind codes, coin amount, count, start and end
 * times, id, auth token, opened flag, and extra properties such as a packet password. getUserInfo
 * resolves user display data lazily. It first tries the live room's native user lookup, then the
 * UserInfoManager cache, and finally builds a placeholder from the uid. getUserHeadImg,
 * getUserNick and toString all go through it.
 */
package com.quavovo.hsing.room.live.bean;

import JNI.pack.LiveRoomJNI;

import android.text.TextUtils;

import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.UserInfoManager;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LiveRoomRedPacket implements Serializable {

    private KProperty propers = new KProperty();

    private int uid;

    private int type;

    private int ftype;

    private int gptype;

    private int coin;

    private int num;

    private long btime;

    private long etime;


    public final int getNum() {
        return num;
    }

    public final void setNum(int i) {
        num = i;
    }


    public final void setBtime(long value) {
        btime = value;
    }

    public final long getBtime() {
        return btime;
    }


    public final void setUid(int i) {
        uid = i;
    }

    public final void setType(int i) {
        type = i;
    }

    public final int getType() {
        return type;
    }


    public final void setFtype(int i) {
        ftype = i;
    }

    public final int getFtype() {
        return ftype;
    }

    /**
     * True for FTYPE_FOCUS through FTYPE_SHARE inclusive: ftype 1, 2, 3 or 4 gives true, while 0
     * (FTYPE_NORMAL) or any other value gives false. This relies on those constants being
     * consecutive.
     */
    public final boolean isAnchorType() {
        return FTYPE_FOCUS <= ftype && FTYPE_SHARE >= ftype;
    }


    public final void setCoin(int i) {
        coin = i;
    }

    public final int getCoin() {
        return coin;
    }


    public final long getEtime() {
        return etime;
    }

    public final void setEtime(long value) {
        etime = value;
    }

    public final int getUid() {
        return uid;
    }

    public final String getId() {
        return id;
    }

    public final String getAuthtoken() {
        return authtoken;
    }

    public final void setId(String str) {
        id = str;
    }

    public final void setGptype(int i) {
        gptype = i;
    }

    public final int getGptype() {
        return gptype;
    }

    public final void setAuthtoken(String str) {
        authtoken = str;
    }

    public final KProperty getPropers() {
        return propers;
    }

    public final void setPropers(KProperty value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        propers = value;
    }

    public final boolean isOpened() {
        return isOpened;
    }

    public final void setOpened(boolean value) {
        isOpened = value;
    }

    private String id;
    private String authtoken;

    private LRoomUserInfo userInfo;
    private boolean isOpened;


    public final String getUserHeadImg() {
        return getUserInfo() == null ? "" : getUserInfo().getSmallHeadImg();
    }

    /**
     * Example: uid 1024 gives "UID1024", which serves as the fallback nickname.
     */
    public final String getUidName() {
        return "UID" + uid;
    }

    public final String getUserNick() {
        // A null or empty nick falls back to the UID name, so the result is never empty.
        if (getUserInfo() != null && !TextUtils.isEmpty(getUserInfo().nick)) {
            return getUserInfo().nick;
        }
        return getUidName();
    }

    public final LRoomUserInfo getUserInfo() {
        // Once a non-null value is stored, later calls return it without any lookup. Calling
        // setUserInfo(null) forces a fresh lookup on the next call.
        if (userInfo == null) {
            userInfo = LiveRoomJNI.getRoomUserInfo(uid);
        }
        if (userInfo == null) {
            UserInfo info = UserInfoManager.getInstance().getCachedUserInfo(uid);
            // When neither source knows the uid, a new UserInfo carrying only the uid is built,
            // and its nick is set to the UID name if it is empty.
            if (info == null) {
                info = new UserInfo();
                info.uid = uid;
                info.nick = TextUtils.isEmpty(info.nick) ? getUidName() : info.nick;
            }
            userInfo = LRoomUserInfo.convertUserInfo(new LRoomUserInfo(), info);
        }
        return userInfo;
    }

    public final void setUserInfo(LRoomUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public static final int FTYPE_NORMAL = 0;

    /**
     * 关注酬谢
     */
    public static final int FTYPE_FOCUS = 1;

    /**
     * 粉丝酬谢
     */
    public static final int FTYPE_FANS = 2;

    /**
     * 指令红包
     */
    public static final int FTYPE_COMMAND = 3;

    /**
     * 分享直播间领取的红包
     */
    public static final int FTYPE_SHARE = 4;

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }


    /**
     * Calls getUserInfo, so printing an instance can trigger the native and cache lookups and
     * store their result.
     */
    @Override
    public String toString() {
        return "LiveRoomRedPacket(uid=" + uid + ", type=" + type + ", ftype=" + ftype + ", gptype=" + gptype
                + ", coin=" + coin + ", num=" + num + ", btime=" + btime + ", etime=" + etime + ", id=" + id
                + ", authtoken=" + authtoken + ", propers=" + propers + ", isOpened=" + isOpened
                + ", uidName='" + getUidName() + "', userInfo=" + getUserInfo() + ")";
    }

    /**
     * Extra properties nested in a packet. getPropers never returns null, because the field starts
     * with an instance and the setter rejects null.
     */
    public static final class KProperty implements Serializable {

        private String packet_passwd;

        public final String getPacket_passwd() {
            return packet_passwd;
        }

        public final void setPacket_passwd(String packet_passwd) {
            this.packet_passwd = packet_passwd;
        }

        @Override
        public String toString() {
            return "KProperty(packet_passwd=" + packet_passwd + ")";
        }

    }

}
