/*
 * Native calls to set a per-user jitter gap and to read and send voice bytes by uid.
 */
package JNI.pack;

public class KRMicJNI {

    public static native void setJitterGap(int uid, float num);

    public static native int getVoiceData(int uid, byte[] byteArray);

    public static native boolean sendVoice(int uid, byte[] byteArray, int length);
}
