/*
 * Declares native Opus encoder calls: create returns a long handle that encode, encodeToNetwork
 * and destroy each take as their encoder.
 */
package JNI.pack;

public class OpusEncoderJNI {
    public static native long create(int frameSize, int sampleRate, int channels, boolean useRecord);
    public static native int encode(long encoder, byte[] input, byte[] output);
    public static native int encodeToNetwork(int offset, int size, long encoder, byte[] extraData, int timestamp);

    public static native void destroy(long encoder, boolean recordDone);

}
