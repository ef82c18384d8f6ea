/*
 * Binds the native room session: seats and seat requests, the mic queue, arena and PK flows, gifts
 * and lucky boxes, user, admin and block lists, and room and user property changes. Two Java
 * helpers sit on top. getMicIdList reads the private getMicList JSON and pulls its mics field out
 * as a list of integers. setUserProperties stages the caller's profile as string key/value pairs
 * through setProper. It also reads the rocket info held by KRoomHandler and resets it on every
 * call.
 */
package JNI.pack;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.AppInfoUtil;
import com.quavovo.hsing.utils.AvatarFrameManager;
import com.quavovo.hsing.utils.LocaleUtils;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.UserInfoManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KRoomJNI {

    protected static native boolean getDynamicKey();

    public static native boolean addMicQueueItem(int radioStatus, int notifyMode, String firstId, String secondId, String thirdId);

    public static native boolean sendEmoji(int colorStyle, int hideType, int fontSize);

    public static native boolean changeLessWinMoreSetting(int surplusPk, int surplusMulti);

    public static native boolean updateMicQueueItemTime(int itemId, int singerId, String singerName);

    protected static native boolean openBox();

    public static native boolean syncMicQueue();

    public static native boolean quitSeat();

    protected static native boolean leaveRoom();

    public static native boolean readyLessWinMore(boolean ready);

    public static native boolean playMicQueueItem(int itemId);

    public static native boolean getSeatReqList();

    public static native boolean kickSeat(int seatPos);

    public static native boolean sendLuckyBox(int luckytype, int sgid, String lvl, String reserve);

    public static native boolean setArenaCondition(int sch);

    public static native boolean changeSeatStatus(int mode, int false_value, int true_value);

    public static native boolean inviteSeat(int role, int type);

    public static native boolean arenaConfirm(int needApply, int roomType);

    public static native boolean applySeat();

    public static native boolean cancelApplySeat();

    public static native boolean answerSeatInvite(int seat, int action);

    public static native boolean changeRoomCharmClean(String password);

    protected static native boolean setRole(int role, int micStatus);

    public static native boolean cancelArenaSignUp();

    public static native boolean responseArenaInvite(boolean giftTimes);

    public static native boolean confirmRoomPK(boolean confirm);

    public static native boolean changeSeatGroup(int voteIndex);

    public static native boolean changeSeatMode(int mode);

    public static native boolean changeRoomMode(int roomId);

    public static native String getUserList();

    protected static native void getUserListMore(int startIndex, int endIndex);

    protected static native String getUserInfo(int uid);

    protected static native int getTimeGap();

    protected static native int getBitRate();

    protected static native String getReportContent();

    public static native boolean changeMicControl(String action);

    public static native boolean getArenaSignUpList();

    public static native String getAdminList();

    public static native boolean dropMic(int commandId);

    public static native boolean changeRoomProper(String name, String avatar);

    public static native boolean confirmApply(int playerPos, int giftType, int num);

    public static native boolean changeMicQueueOrder(int desiredSize, int trustedPos);

    public static native boolean changeMicQueuePlayMode(int playMode);

    public static native boolean removeMicQueueItem(int itemId, int uid);

    public static native void joinRoom(String roomDesc, int arg1Value, int arg2Value, String pwd, String name, String action, int callId, String tag);

    public static native boolean getGiftMoneyUrl(String[] arrayList);

    public static native boolean sendGiftPacket(int shouldToTrack, int maxUsage);

    protected static native boolean hiddenCountry(int uid);

    protected static native int mute(boolean mute);

    protected static native boolean changeMyInfo(int type, String userArr, String portraitUrl, String refreshTrackType);

    protected static native void setProper(String key, String value);

    protected static native boolean changeRoomName(String name);

    protected static native boolean changeRoomInfo(String menuName, String netId, int google);

    protected static native boolean kickUser(int uid, int type, String msg);

    public static native boolean createMic(int music, String ghToken, String userId);

    public static native boolean switchPK(int callerName);

    protected static native void setPropers();

    public static native String getLockList();

    public static native boolean getLessWinMoreInfo();

    public static native boolean arenaSignUp();

    protected static native boolean getGlobalGift();

    protected static native int getMyUid();

    protected static native int getUserNum();

    public static native boolean gestureLessWinMore(int playerIndex);

    /**
     * Private; its JSON reply reaches callers only through getMicIdList.
     */
    private static native String getMicList();

    public static native String getVIPList();

    protected static native String getOwner();

    public static native boolean changeMicLimit(String tag);

    public static native boolean changeMyProper(int roomJoinCallback, String propertiesName, String roomDesc);

    protected static native String getRoomInfo();

    protected static native boolean changeRoomType(int type, String password);

    public static native boolean changeHost(int ghToken, int agent);

    public static native boolean switchRoomHost(int songIndex);

    public static native String getBlackList();

    public static native boolean setGiftChallenge(int sgid, int time, int size);

    public static native boolean sendGift(int giftId, String sender_id, String sender_name, int sender_identity, String receiver_ids,
                                          String msg, int msg_type, int quantity, int scenario, String biz_seq, String receiver_snames, String gift_params, String coin_package,
                                          String redpaid_package, String bundle_package, String bar_package, String lucky_package, String extra, String scheme, String text_content,
                                          String country, String app, String extra_gifts, String price, String color_effect, String luckyValue, String inVideoBarrage,
                                          String reserve1, String reserve2);

    protected static native boolean sendNotify(int type, int value);

    protected static native boolean sendRedPacket(int uid, int onoff, int type);

    protected static native boolean sendText(int uid, String text, String token);

    // 解析麦位列表 "mics" 字段
    public static List<Integer> getMicIdList() {
        // Starts from an empty list, so most failures return empty rather than null. A null or
        // malformed reply, a missing mics field or bad array JSON all throw inside the try and are
        // printed. Gson reads the text of the mics field as a JSON integer array, so a field whose
        // text is [3,5] yields [3, 5].
        Gson gson = new Gson();
        List<Integer> list = new ArrayList<>();
        try {
            list = gson.fromJson(new JSONObject(getMicList()).getString("mics"), new TypeToken<List<Integer>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Makes one setProper call per key in a fixed order. Compared with KRadioJNI.setUserProperties
     * it also sends worksNum, medals, falias, fGuardLv, seatResUrl, rocket_id, resource_url,
     * font_color, avatar_frame and lang. It also decides familyRole from rm rather than from the
     * handler's current room. A null rm throws at the fid comparison, before familyRole and every
     * key after it.
     */
    public static void setUserProperties(UserInfo userInfo, boolean reconnect, KRoom rm) {
        setProper("live_version", "1");
        setProper("cplatform", "android");
        setProper("cversion", AppInfoUtil.getVersionName(HSingApplication.getInstance()));
        // 用戶資料
        setProper("sex", String.valueOf(userInfo.sex));
        setProper("singerLv", String.valueOf(userInfo.singerLv));
        setProper("singerTitleLv", String.valueOf(userInfo.singerTitleLv));
        setProper("identity", String.valueOf(userInfo.mIdentity));
        setProper("zone", String.valueOf(userInfo.zone));
        setProper("fansNum", String.valueOf(userInfo.fansNum));
        setProper("worksNum", String.valueOf(userInfo.musicAmount));
        setProper("sign", String.valueOf(userInfo.sign));
        setProper("app", ApiConfig.appName);
        setProper("isVip", String.valueOf(userInfo.mIsVip));
        setProper("vipLevel", String.valueOf(userInfo.mVipLevel));
        setProper("video", "1");
        if (userInfo.mAnchor == 1) {
            setProper("live", "1");
        }
        setProper("reconnect", reconnect ? "1" : "0");
        if (ApiConfig.isRichLevelEnabled()) {
            setProper("richLv", String.valueOf(userInfo.richLv));
        }
        // 佩戴的勛章
        if (userInfo.recentMedals != null && userInfo.recentMedals.length > 0) {
            setProper("medal", String.valueOf(userInfo.recentMedals[0]));
            // medals comes from UserInfoManager's self user, not from userInfo, yet it is sent
            // only when userInfo has at least one recent medal. medal still carries just the first
            // entry of userInfo's own list.
            setProper("medals",
                    UserInfoManager.getInstance().getSelfUserInfo().getRecentMedals());
        }
        setProper("fid", String.valueOf(userInfo.fid));
        setProper("familyName", userInfo.familyName);
        // 家族的别名
        setProper("falias", userInfo.getFamilyAlias());

        // 守护级别
        setProper("fGuardLv", String.valueOf(userInfo.fGuardLv));
        // 如果用户要进的房間和自己所在的家族是同一个家族就显示家族等级
        if(rm.getFid() == userInfo.fid){
            // Example: with an rm fid of 12 and a userInfo.fid of 12, the stored familyRole is
            // sent; with a userInfo.fid of 30, the else branch sends -1.
            setProper("familyRole", String.valueOf(userInfo.familyRole));
        }else {
            setProper("familyRole", String.valueOf(-1));
        }
        setProper("avatar", userInfo.headImg);
        setProper("is_noble", String.valueOf(userInfo.isNoble));
        setProper("nb_type", String.valueOf(userInfo.nb_type));
        setProper("live_type", String.valueOf(rm.getLive_type()));
        // seatResUrl comes from AvatarFrameManager's current frame URL, while avatar_frame below
        // is taken from userInfo.
        setProper("seatResUrl", AvatarFrameManager.getInstance().getFrameUrl());

        // 火箭id
        int id = KRoomHandler.getInstance().getRocketId();
        // 只有rid一致时才上传
        if (KRoomHandler.getInstance().getRocketRoomId() == rm.getRid() && id > 0) {
            // Needs both a matching room id and a positive rocket id; a rocket id of 0 is never
            // sent, even when the rooms match.
            setProper("rocket_id", String.valueOf(id));
        }
        // Resets the handler's rocket info to 0 and 0 on every call, after the id was already
        // read, whether or not rocket_id was sent. Example: with rocket id 7 and rocket room id
        // 100, a call where rm has rid 100 sends rocket_id 7. A call with rid 200 sends nothing
        // because the ids differ. Both calls then reset the info.
        KRoomHandler.getInstance().setRocketInfo(0, 0);
        // 名片背景地址和字体颜色
        setProper("resource_url", userInfo.card_resource_url);
        // resource_url, font_color, avatar_frame and tag_img pass userInfo fields straight through
        // without String.valueOf, so null values reach setProper unchanged.
        setProper("font_color", userInfo.card_font_color);
        setProper("avatar_frame", userInfo.avatar_frame);
        setProper("tag_img", userInfo.mTagImg);
        setProper("aliasUid", String.valueOf(userInfo.aliasUid));
        // 语言
        setProper("lang", LocaleUtils.getCurrentLanguage());
    }

}
