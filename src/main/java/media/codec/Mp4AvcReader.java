package media.codec;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Finds the avcC box of an MP4's video track (moov/trak/mdia/minf/stbl/stsd/avc1/avcC) and reads
 * its first SPS and PPS.
 */
public class Mp4AvcReader {

    private final RandomAccessFile file;
    private AvcConfigReader avcConfig;

    public Mp4AvcReader(String path) throws IOException {
        file = new RandomAccessFile(path, "r");
    }

    /**
     * Walks the boxes; getAvcConfig is null when the file has no avcC.
     */
    public void parse() throws IOException {
        walk(0, file.length());
    }

    private boolean walk(long start, long end) throws IOException {
        long position = start;
        while (position + 8 <= end) {
            file.seek(position);
            long size = file.readInt() & 0xFFFFFFFFL;
            String type = readType();
            long header = 8;
            if (size == 1) {
                size = file.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - position;
            }
            if (size < header) {
                return false;
            }
            long body = position + header;
            switch (type) {
                case "moov":
                case "trak":
                case "mdia":
                case "minf":
                case "stbl":
                    if (walk(body, position + size)) {
                        return true;
                    }
                    break;
                case "stsd":
                    // version, flags and entry count come first
                    if (walk(body + 8, position + size)) {
                        return true;
                    }
                    break;
                case "avc1":
                case "avc3":
                    // the visual sample entry has 78 bytes before its boxes
                    if (walk(body + 78, position + size)) {
                        return true;
                    }
                    break;
                case "avcC":
                    file.seek(body);
                    readAvcC();
                    return true;
                default:
                    break;
            }
            position += size;
        }
        return false;
    }

    private String readType() throws IOException {
        byte[] type = new byte[4];
        file.readFully(type);
        return new String(type, "ISO-8859-1");
    }

    private void readAvcC() throws IOException {
        // version, profile, compatibility, level, NAL length size
        file.skipBytes(5);
        int spsCount = file.readUnsignedByte() & 0x1F;
        byte[] sps = new byte[0];
        for (int i = 0; i < spsCount; i++) {
            byte[] unit = new byte[file.readUnsignedShort()];
            file.readFully(unit);
            if (i == 0) {
                sps = unit;
            }
        }
        int ppsCount = file.readUnsignedByte();
        byte[] pps = new byte[0];
        for (int i = 0; i < ppsCount; i++) {
            byte[] unit = new byte[file.readUnsignedShort()];
            file.readFully(unit);
            if (i == 0) {
                pps = unit;
            }
        }
        avcConfig = new AvcConfigReader(sps, pps);
    }

    public AvcConfigReader getAvcConfig() {
        return avcConfig;
    }

    public void close() throws IOException {
        file.close();
    }
}
