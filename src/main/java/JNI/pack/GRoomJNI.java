/*
 * Declares the native calls for a room session, such as creating, joining and leaving it, ready
 * state, text, gifts, properties and kicking users, and adds one Java helper. getGRoomInfo turns
 * the room-info JSON from the native side into a GRoomInfo through Gson. Every member is static
 * and the class holds no fields.
 */
package JNI.pack;

import com.google.gson.Gson;
import com.quavovo.hsing.model.GRoomInfo;
import com.quavovo.hsing.utils.LogUtil;

public class GRoomJNI {
    public static native boolean getDynamicKey();

    public static native boolean createRoom(String password, String userInfo, int needApply, String str, String playerList, String userToken);

    public static native boolean joinRoom(String pwd, String userInfo, int microseat, String str, String publicInfo, String userToken, int gateway);

    public static native boolean speakOver();

    public static native boolean gameReady();
    public static native boolean cancelReady();

    public static native int getState();

    public static native boolean sendText(int toUid, String content);

    public static native boolean sendGift(int giftId, int count, String senderId, String publicid, String userInfo, int price, int num, String publicInfo, String userToken);

    public static native void setProper(String key, String value);

    public static native void setPropers();

    public static native boolean changeRoomType(int roomType);

    public static native boolean kickUser(int uid);

    public static native void setExcludeRoom(int uid);

    public static native boolean leaveRoom();

    public static native int getMyUid();



    private static native String getUserInfo(int uid);

    private static native String getRoomInfo();

    private static native boolean vote(int index);

    private static native String getPlayerList();



    /**
     * Returns null when the native reply is null or an empty string. Otherwise Gson maps the JSON
     * onto GRoomInfo, and if that JSON is malformed, fromJson throws to the caller because nothing
     * here catches it.
     */
    public static GRoomInfo getGRoomInfo() {
        String info = GRoomJNI.getRoomInfo();
        LogUtil.logWarn("GRoomJni", "getGRoomInfo:" + info);
        Gson json = new Gson();
        if (info == null || info.equals("")) {
            return null;
        }
        return json.fromJson(info, GRoomInfo.class);
    }


}
