package JNI.pack;

/**
 * The private-chat channel of the native proto library (proto-jni, loaded by ProtoInterface), which
 * talks to the app's message server. A send returns the sent id, 0 or less when nothing was sent;
 * the server's answers come back through ProtoInterface.callbackProto (callback_type 3).
 */
public class IMInterface {

    private static final IMInterface instance = new IMInterface();

    public static IMInterface getInstance() {
        return instance;
    }

    /**
     * Sets the display name (JSON such as {"name":"..."}) shown to chat partners.
     */
    public static native void setMyName(String nameJson);

    /**
     * Sends a command on a session; returns the sent id.
     */
    public static native int sendCommand(int session, int command, String data, String option);

    /**
     * Sends a message of a type to a user; returns the sent id.
     */
    public static native int send(int toUid, int type, String body, String extra);

    public int sendMessage(int toUid, int type, String body, String extra) {
        return send(toUid, type, body, extra);
    }

    public int sendNotice(int toUid, int type, String title, String extra) {
        return send(toUid, type, title, extra);
    }
}
