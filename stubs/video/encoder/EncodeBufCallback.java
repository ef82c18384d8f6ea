// Stand-in for the camera filter library's encoder callback video.encoder.EncodeBufCallback (see com.seu.magicfilter).
package video.encoder;

public interface EncodeBufCallback {
    void onProgress(float progress);

    void onTimestamp(long timestamp);

    void onFrame();

    void onEncodedFrame(byte[] frame, int length, boolean keyFrame);

    void onStop();
}
