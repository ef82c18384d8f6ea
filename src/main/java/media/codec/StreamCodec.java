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
