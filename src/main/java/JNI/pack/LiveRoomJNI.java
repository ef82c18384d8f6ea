/*
 * Bridges the live-room native layer: most calls are native declarations for joining and leaving
 * rooms, running a live, the call list, roles, gifts, text and notifications, while the Java code
 * turns the native JSON strings for the current room and its members into LRoomInfo and
 * LRoomUserInfo objects with Gson. A member lookup first parses the native record, then falls back
 * to UserInfoManager when the record is missing or has no medals, and can finally merge in a
 * treasure group. setUserProperties pushes the user's profile to the native side as string
 * key/value pairs through setProperty.
 */
package JNI.pack;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.LRoomInfo;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.live.bean.TreasureGroupInfo;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.AppInfoUtil;
import com.quavovo.hsing.utils.AvatarFrameManager;
import com.quavovo.hsing.utils.LocaleUtils;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.TreasureGroupCache;
import com.quavovo.hsing.utils.UserInfoManager;

import com.google.gson.Gson;

import java.util.HashMap;

public class LiveRoomJNI {

    public static native void init(String logPath, String server, int port, String user, String password, int networkType);
    public static native void setPassword(String newPassword);
    public static native void setProperty(String key, String value);
    public static native boolean getDynamicKey();

    public static native boolean JoinRoom(int roomId, int userId);
    public static native boolean LeaveRoom();

    public static native boolean changeRoomInfo(String roomTitle, int roomType, int eventType, String eventTitle, int eventUid, int lid, String location, int maxRole, int isLock, int payType);
    public static native boolean closeCallList();
    public static native boolean createLive(int roomType, String location, float latitude, float longitude, int category);
    public static native boolean finishLive();
    public static native boolean getCallList();
    public static native boolean openCallList();
    public static native boolean clearCallList();

    public static native boolean setRole(int userId, int targetRole);

    public static native boolean  applyCall();
    public static native boolean cancelApplyCall();
    public static native boolean confirmApplyCall(int userId);
    public static native boolean getCurrentCallInfo();
    public static native boolean hangup();


    public static native boolean kickUser(int roomId, int targetUserId, String replyData);
    public static native boolean inviteJoin(int userId, String replyData);



    public static native boolean openBox();
    public static native boolean sendAnchorGiftPacket(int giftId,int roomId, int num, String replyData);
    public static native boolean sendGiftPacket(int num, int type);
    public static native boolean SendLuckyBox(int roomId, int type, String boxData, String replyData);

    public static native boolean sendText(int userId, String message);
    public static native boolean sendEmoji(int userId, int emoji_type, int extra);
    public static native boolean sendGift(
            int userId
            , int giftId
            , String giftTag
            , String giftName
            , int giftType
            , int price
            , int number
            , String user_ex_info
            , String showTimes
            , HashMap<String, String> reply_extends
            , HashMap<String, String> receiverMap
    );

    public static native boolean sendNotify(int protocol, int userId, HashMap<String, String> params);
    public static native int getUserNum();
    public static native int getMyUid();
    public static native String getReportContent();

    /**
     * Returns null when no room JSON is available; otherwise looks up the member whose uid equals
     * the room id.
     */
    public static LRoomUserInfo getCurrentRoomUserInfo() {
        LRoomInfo roomInfo = getCurrentRoomInfo();
        if (roomInfo == null) {
            return null;
        }
        return getRoomUserInfo(roomInfo.getRoomId());
    }

    public static LRoomInfo getCurrentRoomInfo() {
        String sRoomInfo = getRoomInfo();
        Gson gson = new Gson();
        // A null or empty native string means no current room and yields null; malformed JSON is
        // not caught here, unlike in fetchLRoomUserInfo.
        if (sRoomInfo != null && !sRoomInfo.equals("")) {
            return gson.fromJson(sRoomInfo, LRoomInfo.class);
        }
        return null;
    }

    public static LRoomUserInfo getRoomUserInfo(int uid) {
        return getRoomUserInfoWithGroup(uid, null);
    }

    public static LRoomUserInfo getRoomUserInfoWithGroup(int uid, TreasureGroupInfo treasureInfo) {
        // Uid 0 returns null before any lookup, so no treasure group is applied either; for
        // example getRoomUserInfoWithGroup(0, info) gives null.
        if (uid == 0) {
            return null;
        }
        LRoomUserInfo roomUserInfo = fetchLRoomUserInfo(uid);
        // jni中缺少UserInfo 或者缺少勋章则需要从UserInfoManager中查询补齐
        if (roomUserInfo == null || roomUserInfo.propers == null) {
            // The manager result replaces the native record only when it is non-null; if the
            // native record had null propers and the manager has nothing, that native record is
            // returned as is.
            UserInfo userInfo = UserInfoManager.getInstance().getUserInfoAsync(uid, null, null);
            if (userInfo != null) {
                roomUserInfo = new LRoomUserInfo();
                LRoomUserInfo.convertUserInfo(roomUserInfo, userInfo);
            }
        }
        // The group is merged into whatever record the steps above produced, which is still null
        // when both the native and manager lookups came up empty.
        if (treasureInfo != null) {
            LRoomUserInfo.convertTreasureGroupInfo(roomUserInfo, treasureInfo);
        }
        return roomUserInfo;
    }

    public static LRoomUserInfo getRoomUserInfoWithDefaultGroup(int uid) {
        // Uses the cached treasure group of the signed-in user, whatever uid is requested.
        TreasureGroupInfo info = TreasureGroupCache.getInstance().getSelfTreasureGroup();
        return getRoomUserInfoWithGroup(uid, info);
    }

    // Names the callers use: the current room, a member with the manager fallback, and the
    // native record alone.
    public static LRoomInfo getLRoomInfo() { return getCurrentRoomInfo(); }
    public static LRoomUserInfo getLRoomUserInfo(int uid) { return getRoomUserInfo(uid); }
    public static LRoomUserInfo findLRoomUserInfo(int uid) { return fetchLRoomUserInfo(uid); }

    /**
     * Parses only the native record, with no fallback; uid 0, a null or empty string, a JSON null,
     * a record whose uid parses to 0, or a parse error all yield null.
     */
    private static LRoomUserInfo fetchLRoomUserInfo(int vnUserId) {
        LRoomUserInfo userInfo = null;
        if (vnUserId == 0) {
            return userInfo;
        }
        String sUserInfo = getUserInfo(vnUserId);
        LogUtil.logWarn("LRoomJni", " getLRoomUserInfo : " + sUserInfo + " " + vnUserId);
        Gson gson = new Gson();
        if (sUserInfo != null && !sUserInfo.equals("")) {
            try {
                userInfo = gson.fromJson(sUserInfo, LRoomUserInfo.class);
                if (userInfo == null) {
                    return userInfo;
                }
                // A parsed uid of 0 is treated as no member, the same as a missing record.
                if (userInfo.getUid() == 0) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return userInfo;

    }

    private static native String getRoomInfo();
    private static native String getUserInfo(int vnUserId);

    public static boolean isMyRoom() {
        LRoomInfo roomInfo = getCurrentRoomInfo();
        // True only when a current room exists and its id equals the uid the native layer reports
        // for this client.
        return (roomInfo != null && getMyUid() == roomInfo.getRoomId());
    }

    /**
     * 用户信息更新后重新设置属性,不需重连时参数传false
     */
    public static void setUserProperties(UserInfo userInfo, boolean bReconnect) {

        // Every value is sent as a string; numbers go through String.valueOf, so each property
        // reaches the native layer as text.
        setProperty("cplatform", "android");
        setProperty("cversion", AppInfoUtil.getVersionName(HSingApplication.getInstance()));

        setProperty("sex", String.valueOf(userInfo.sex));//性别
        setProperty("singerLv", String.valueOf(userInfo.singerLv));//等级
        setProperty("singerTitleLv", String.valueOf(userInfo.singerTitleLv));//头衔
        setProperty("identity", String.valueOf(userInfo.mIdentity));//身份
        setProperty("zone", String.valueOf(userInfo.zone));//分区
        setProperty("fansNum", String.valueOf(userInfo.fansNum));//粉丝数
        setProperty("worksNum", String.valueOf(userInfo.musicAmount));//作品数
        setProperty("sign", String.valueOf(userInfo.sign));//签名
        setProperty("app", ApiConfig.appName);
        setProperty("isVip", String.valueOf(userInfo.mIsVip));
        setProperty("vipLevel", String.valueOf(userInfo.mVipLevel));
        // richLv is sent only when ApiConfig.isNotHsing() is true; otherwise this call sets no
        // richLv property.
        if (ApiConfig.isNotHsing()){
            setProperty("richLv", String.valueOf(userInfo.richLv));//财富等级
        }
        // 勋章
        int[] recentMedals = userInfo.recentMedals;
        // Both medal keys are skipped when the passed user has no recent medals; when medals are
        // present, medal takes the first entry of the passed user, while medals comes from the
        // signed-in user's record in UserInfoManager.
        if (recentMedals != null && recentMedals.length > 0) {
            setProperty("medal", String.valueOf(recentMedals[0]));
            setProperty("medals", UserInfoManager.getInstance().getSelfUserInfo().getRecentMedals());
        }
        // 战队信息
        setProperty("fid", String.valueOf(userInfo.fid));
        setProperty("familyName", userInfo.familyName);
        setProperty("falias",userInfo.getFamilyAlias());
        setProperty("fGuardLv", String.valueOf(userInfo.fGuardLv));

        // Callers pass false when the profile changed but no reconnect is wanted, which is sent as
        // "0"; true is sent as "1".
        setProperty("reconnect", bReconnect ? "1" : "0");
        //设置头像
        setProperty("avatar", userInfo.headImg);
        setProperty("is_noble", String.valueOf(userInfo.isNoble));

        //设置贵族字段
        setProperty("nb_type", String.valueOf(userInfo.nb_type));
        // The seat frame URL comes from AvatarFrameManager rather than from the passed user.
        setProperty("seatResUrl", AvatarFrameManager.getInstance().getFrameUrl());
        setProperty("resource_url", userInfo.card_resource_url);
        setProperty("font_color", userInfo.card_font_color);

        // 头像框资源
        setProperty("avatar_frame", userInfo.avatar_frame);
        setProperty("tag_img", userInfo.mTagImg);
        setProperty("aliasUid", String.valueOf(userInfo.aliasUid));
        setProperty("lang", LocaleUtils.getCurrentLanguage());
    }
}
