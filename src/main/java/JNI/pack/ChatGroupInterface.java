package JNI.pack;

/**
 * The group-chat channel of the native proto library (proto-jni, loaded by ProtoInterface), which
 * talks to the app's message server. A send returns the sent id, -1 when nothing was sent.
 */
public class ChatGroupInterface {

    public static native int speekInGroup(int groupId, int type, String body, String extra);
}
