// Stand-in for the Agora capture framework's (io.agora.capture) camera frame held in a GL texture.
package io.agora.capture.video.camera;

public class VideoCaptureFrame {
    /** Size and texture type of a frame. */
    public static class Format {
        public int width;
        public int height;
        public int texFormat;
    }

    public final Format format = new Format();
    public int textureId;
    public int rotation;
    public long timestamp;
    public float[] textureTransform;
}
