package JNI.pack;

import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;

/**
 * The room readers and the notify call under the names the host and sing screens use. Each one
 * goes through RoomRouter, so it reaches the K-room or the radio-room client as the current mode
 * says.
 */
public class KMultipleJNI {

    public static KRoomInfo getRoomInfo() {
        return RoomRouter.getRoomInfo();
    }

    public static KRoomUserInfo getUserInfo(int uid) {
        return RoomRouter.getUserInfo(uid);
    }

    public static KRoomUserInfo getKUserInfo(int uid) {
        return RoomRouter.getUserInfo(uid);
    }

    public static KRoomUserInfo getKOwner() {
        return RoomRouter.getOwnerInfo();
    }

    public static int getMyUid() {
        return RoomRouter.getMyUid();
    }

    public static boolean sendNotify(int msgType, int flag) {
        return RoomRouter.sendNotify(msgType, flag);
    }
}
