package media.codec;

/**
 * A codec fed raw byte chunks through pushBytes. Subclasses assign and call the protected
 * listener.
 */
public abstract class StreamCodec {
    public static class Header2 {
        public boolean ready;
        public int width;
        public int height;
        public int rate;
        public int count;
        // AAC encoding: input format, bit rate, the largest input chunk, and LC (else HE) profile
        public int channelCount;
        public int sampleRate;
        public int bitRate;
        public int maxInputSize;
        public boolean useAacLc;
    }

    public interface Listener {
        void onStart();
        void onData2(byte[] data, int nLen, int nFrameLen);
        void onEnd2();
    }

    protected Listener listener;

    public abstract void reset();
    public abstract boolean setHeader(Header2 header);
    public abstract boolean pushBytes(byte[] data);
}
