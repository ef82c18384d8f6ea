package JNI.pack;

import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;

/**
 * Room and member data, and role changes, for the room dialogs; each goes through RoomRouter to
 * the client of the current mode.
 */
public class KRoomData {

    public static KRoomInfo getRoomInfo() {
        return RoomRouter.getRoomInfo();
    }

    public static KRoomUserInfo getUserInfo(int uid) {
        return RoomRouter.getUserInfo(uid);
    }

    /**
     * Gives the member uid the role (10 member, 300 VIP, 400 admin, 2000 muted, 3000 blocked...).
     */
    public static boolean setUserRole(int uid, int role) {
        return RoomRouter.setRole(uid, role);
    }
}
