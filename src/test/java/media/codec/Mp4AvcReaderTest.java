/*
 * Builds minimal MP4 files in memory, writes them to temporary files, and checks what Mp4AvcReader
 * reports after parse(). box() nests boxes the way the reader walks them, and write() concatenates
 * top-level boxes into a file. One file carries an avcC box with one SPS and one PPS; the other
 * has an empty sample description, so no configuration should come back.
 */
package media.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Mp4YuvExtractor configures its decoder with the SPS and PPS that Mp4AvcReader finds in the
 * avcC box of the video track (moov/trak/mdia/minf/stbl/stsd/avc1/avcC).
 */
public class Mp4AvcReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds an ISO base media box: a 4-byte big-endian size that counts the 8-byte header, a
     * 4-character type, then the children back to back. For example, box("mdat", new byte[16])
     * gives size 24, written as 00 00 00 18.
     */
    private static byte[] box(String type, byte[]... children) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] c : children) {
            body.write(c);
        }
        int size = 8 + body.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size});
        // ISO-8859-1 maps each type character to exactly one byte, which keeps the header at 8
        // bytes.
        out.write(type.getBytes("ISO-8859-1"));
        out.write(body.toByteArray());
        return out.toByteArray();
    }

    private File write(byte[]... boxes) throws IOException {
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            for (byte[] b : boxes) {
                out.write(b);
            }
        }
        return f;
    }

    @Test
    public void readsSpsAndPpsOfTheVideoTrack() throws IOException {
        byte[] sps = {0x67, 0x42, (byte) 0xC0, 0x1E};
        byte[] pps = {0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
        // The avcC body holds version 1, the profile, compatibility and level bytes, and 0xFF,
        // whose low two bits give NAL length size minus one = 3. Next comes 0xE1, whose low five
        // bits give one SPS, then the SPS length 0x0004 and the SPS. It ends with a PPS count of
        // 1, the length 0x0004 and the PPS.
        byte[] avcC = box("avcC", new byte[]{1, 0x42, (byte) 0xC0, 0x1E, (byte) 0xFF, (byte) 0xE1, 0, 4}, sps,
                new byte[]{1, 0, 4}, pps);
        // 78 zero bytes fill the visual sample entry's fixed fields, so avcC begins where a reader
        // expects it.
        byte[] avc1 = box("avc1", new byte[78], avcC);
        // The stsd full-box header (version and flags) is followed by an entry count of 1.
        byte[] stsd = box("stsd", new byte[]{0, 0, 0, 0, 0, 0, 0, 1}, avc1);
        // mvhd and hdlr are zero-filled siblings that the walk to the video track must get past.
        byte[] moov = box("moov", box("mvhd", new byte[100]),
                box("trak", box("mdia", box("hdlr", new byte[24]), box("minf", box("stbl", stsd)))));
        File mp4 = write(box("ftyp", "isom".getBytes("ISO-8859-1")), moov, box("mdat", new byte[16]));

        Mp4AvcReader reader = new Mp4AvcReader(mp4.getPath());
        reader.parse();
        reader.close();
        assertArrayEquals(sps, reader.getAvcConfig().getSps());
        assertArrayEquals(pps, reader.getAvcConfig().getPps());
    }

    @Test
    public void fileWithoutVideoHasNoConfig() throws IOException {
        // The stsd holds 8 zero bytes, so its entry count is 0, no avc1 entry follows, and the
        // reader should find no AVC configuration.
        File mp4 = write(box("ftyp", "M4A ".getBytes("ISO-8859-1")),
                box("moov", box("trak", box("mdia", box("minf", box("stbl", box("stsd", new byte[8])))))));
        Mp4AvcReader reader = new Mp4AvcReader(mp4.getPath());
        reader.parse();
        reader.close();
        assertNull(reader.getAvcConfig());
    }
}
