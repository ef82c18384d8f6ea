package media.codec;

/**
 * The SPS and PPS of an H.264 track, as an MP4 avcC box holds them (without start codes).
 */
public class AvcConfigReader {

    private final byte[] sps;
    private final byte[] pps;

    public AvcConfigReader(byte[] sps, byte[] pps) {
        this.sps = sps;
        this.pps = pps;
    }

    public byte[] getSps() {
        return sps;
    }

    public byte[] getPps() {
        return pps;
    }
}
