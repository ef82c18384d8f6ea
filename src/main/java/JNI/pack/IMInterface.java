package JNI.pack;

/**
 * Stand-in for the private-chat channel of the native proto library, which talks to the app's
 * message server. No such server is reachable here, so it answers as an offline server would:
 * nothing is sent and every send returns 0 (no sent id), which the callers treat as a failed send.
 */
public class IMInterface {

    private static final IMInterface instance = new IMInterface();

    private static String myName;

    public static IMInterface getInstance() {
        return instance;
    }

    /**
     * Sets the display name (JSON such as {"name":"..."}) shown to chat partners.
     */
    public static void setMyName(String nameJson) {
        myName = nameJson;
    }

    public static String getMyName() {
        return myName;
    }

    /**
     * Sends a command on a session; returns the sent id, or 0 while offline.
     */
    public static int sendCommand(int session, int command, String data, String option) {
        return 0;
    }

    /**
     * Sends a message to a friend; returns the sent id, or 0 while offline.
     */
    public int send(int toUid, int type, String body, String extra) {
        return 0;
    }

    public int sendMessage(int toUid, int type, String body, String extra) {
        return send(toUid, type, body, extra);
    }

    public int sendNotice(int toUid, int type, String title, String extra) {
        return send(toUid, type, title, extra);
    }
}
