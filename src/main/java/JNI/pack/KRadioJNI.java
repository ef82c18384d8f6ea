/*
 * Binds native room calls: joining and leaving, live and multi-mic control, moderation, text,
 * gifts, notifications and room settings. Two Java helpers prepare anchor changes.
 * updateAnchorInfo, with setAnchor as an alias, stages profile data through setProper when type is
 * 1 and then calls modifyAnchor. setUserProperties writes the caller's profile as string key/value
 * pairs, one setProper call per key.
 */
package JNI.pack;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.AppInfoUtil;
import com.quavovo.hsing.utils.KRoomHandler;
public class KRadioJNI {
    private static native boolean modifyAnchor(int value, int uid, int caller, String ghExtra, String body);

    protected static native int getBitRate();

	protected static native String getBlackList();

    protected static native int getTimeGap();

    public static native boolean changeLiveMode(int inType);

    public static native boolean createLive(int leaderName, String result, String extra1);

    protected static native String getAdminList();

    protected static native String getLockList();

    protected static native boolean getDynamicKey();

    public static native boolean callLive();

	public static native boolean closeLive();

    public static native boolean callMultiLive();

    public static native boolean closeMultiLive();

    public static native boolean getAnchorList();

    protected static native boolean getGlobalGift();

    public static native boolean getMicReqList();

    public static native boolean confirmLive(int uid, int onoff);

    protected static native String getVIPList();

    protected static native String getOwner();

    protected static native int getMyUid();

    public static native void joinRoom(String token, int mode, int join_push_default, String name, String avatar, String bg_music,
                                       int music_id, String password);

	protected static native boolean openBox();

	protected static native int getUserNum();

	public static native boolean finishLive();

    protected static native void getUserListMore(int startIndex, int endIndex);

    protected static native boolean kickUser(int uid, int caller, String token);

    public static native boolean changeMicControl(String result);
    public static native boolean confirmMultiLive(int uid, int onoff);
    public static native boolean getMultiMicReqList();
    public static native  boolean switchMultiMic(int pos, int action);

	protected static native boolean hiddenCountry(int uid);

    /**
     * For type 1, profile data is staged first. When info carries a UserInfo, the full set comes
     * from setUserProperties with reconnect false; otherwise only the avatar from info's propers
     * is staged. Every type then reaches modifyAnchor with the type, uid, role, nick and name in
     * that order. info must be non-null, and room is read only on the setUserProperties path,
     * where it must also be non-null.
     */
    public static boolean updateAnchorInfo(int type, KRoomUserInfo info, KRoom room) {
        if (type == 1) {
            UserInfo userInfo = info.getUserInfo();
            if (userInfo != null) {
                setUserProperties(userInfo, false, room);
            } else {
                setProper("avatar", info.getPropers().getAvatar());
            }
        }
        return modifyAnchor(type, info.getUid(), info.getRole(), info.getNick(), info.getName());
    }

    public static boolean setAnchor(int type, KRoomUserInfo info, KRoom room) {
        return updateAnchorInfo(type, info, room);
    }

    protected static native int mute(boolean mute);

    protected static native String getUserInfo(int uid);

	protected static native boolean setRole(int uid, int roomOwner);

    protected static native String getUserList();

    protected static native String getRoomInfo();

    protected static native boolean sendText(int uid, String content, String replyContent);

    protected static native boolean sendGift(int giftId, String sender_id, String sender_name, int sender_identity, String receiver_ids,
                                             String msg, int msg_type, int quantity, int scenario, String biz_seq, String receiver_snames, String gift_params, String coin_package,
                                             String redpaid_package, String bundle_package, String bar_package, String lucky_package, String extra, String scheme, String text_content,
                                             String country, String app, String extra_gifts, String price, String color_effect, String luckyValue, String inVideoBarrage) ;

    protected static native boolean sendNotify(int leaderName, int onoff);

    protected static native boolean sendRedPacket(int uid, int onoff, int type);

    protected static native boolean changeMyInfo(int type, String avatar, String preSign, String anchorName);

    protected static native boolean leaveRoom();

    protected static native String getReportContent();

    protected static native boolean changeRoomName(String name);

    protected static native boolean changeRoomInfo(String name, String password, int maxUserNum);

	protected static native boolean changeRoomType(int type, String password);

    protected static native void setProper(String key, String value);

    protected static native void setPropers();

    /**
     * Stages the caller's profile for the native side as string pairs, with numbers converted
     * through String.valueOf and reconnect sent as 1 or 0. Some keys are conditional: live only
     * when mAnchor is 1, richLv only when ApiConfig reports rich levels enabled, medal only with
     * at least one recent medal, and familyRole only when KRoomHandler has a current room.
     */
    protected static void setUserProperties(UserInfo userInfo, boolean reconnect, KRoom rm) {
        setProper("live_version", "1");
        setProper("cplatform", "android");
        setProper("cversion", AppInfoUtil.getVersionName(HSingApplication.getInstance()));
        setProper("sex", String.valueOf(userInfo.sex));
        setProper("singerLv", String.valueOf(userInfo.singerLv));
        setProper("singerTitleLv", String.valueOf(userInfo.singerTitleLv));
        setProper("identity", String.valueOf(userInfo.mIdentity));
        setProper("zone", String.valueOf(userInfo.zone));
        setProper("fansNum", String.valueOf(userInfo.fansNum));
        setProper("sign", String.valueOf(userInfo.sign));
        setProper("app", ApiConfig.appName);
        setProper("isVip", String.valueOf(userInfo.mIsVip));
        setProper("vipLevel", String.valueOf(userInfo.mVipLevel));
        setProper("video", "1");
        // When mAnchor is not 1 the live key is not touched at all; nothing here writes live as 0.
        if (userInfo.mAnchor == 1) {
            setProper("live", "1");
        }
        setProper("reconnect", reconnect ? "1" : "0");
        if (ApiConfig.isRichLevelEnabled()) {
            setProper("richLv", String.valueOf(userInfo.richLv));
        }
        // 佩戴的勛章
        if (userInfo.recentMedals != null && userInfo.recentMedals.length > 0) {
            // Only the first entry of recentMedals is sent; the rest are not passed on.
            setProper("medal", String.valueOf(userInfo.recentMedals[0]));
        }
        setProper("fid", String.valueOf(userInfo.fid));
        // familyName, and later avatar and tag_img, pass the field reference straight through
        // without String.valueOf, so a null field reaches the native setter as null.
        setProper("familyName", userInfo.familyName);
        // 当前房间和自己所在的家族是同一个家族时上传家族角色
        KRoom currentRoom = KRoomHandler.getInstance().getCurrentRoom();
        // This compares against the room held by KRoomHandler, not rm. With no current room,
        // familyRole is not staged at all. A different family gives -1.
        if (currentRoom != null) {
            if (currentRoom.getFid() == userInfo.fid) {
                setProper("familyRole", String.valueOf(userInfo.familyRole));
            } else {
                setProper("familyRole", String.valueOf(-1));
            }
        }
        setProper("avatar", userInfo.headImg);
        setProper("is_noble", String.valueOf(userInfo.isNoble));
        setProper("nb_type", String.valueOf(userInfo.nb_type));
        // This is the only read of rm in this method. A null rm throws NullPointerException here,
        // after all the earlier keys were already staged.
        setProper("live_type", String.valueOf(rm.getLive_type()));
        setProper("tag_img", userInfo.mTagImg);
        setProper("aliasUid", String.valueOf(userInfo.aliasUid));
    }
}
