package JNI.pack;

/**
 * Stand-in for the group-chat channel of the native proto library, which talks to the app's
 * message server. With no server reachable it answers as an offline server would: -1, the value
 * the caller marks as a failed group send.
 */
public class ChatGroupInterface {

    public static int speekInGroup(int groupId, int type, String body, String extra) {
        return -1;
    }
}
