// Stand-in for the camera filter library's frame callback video.encoder.TextureCallback (see com.seu.magicfilter).
package video.encoder;

public interface TextureCallback {
    void onFrameAvailable(byte[] data, int durationMs);
}
