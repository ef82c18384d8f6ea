package app.audio.decode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * The accompaniment and voice buffers of the K room mixer: bytes come out in the order they went
 * in, also across the end of the array, and a push or pull that does not fit is refused whole.
 */
@RunWith(RobolectricTestRunner.class)
public class RingBufferTest {

    private static byte[] bytes(int from, int count) {
        byte[] b = new byte[count];
        for (int i = 0; i < count; i++) {
            b[i] = (byte) (from + i);
        }
        return b;
    }

    @Test
    public void bytesKeepTheirOrderAcrossTheWrap() {
        RingBuffer ring = new RingBuffer(10);
        assertTrue(ring.pushData(bytes(0, 6)));
        byte[] first = new byte[4];
        assertTrue(ring.pull(first));
        assertArrayEquals(bytes(0, 4), first);

        // writePos 6: 4 bytes to the end, 2 at the start
        assertTrue(ring.pushRange(bytes(6, 6), 0, 6));
        assertEquals(8, ring.getAvailable());
        assertTrue(ring.skip(2));
        byte[] rest = new byte[6];
        assertTrue(ring.pull(rest));
        assertArrayEquals(bytes(6, 6), rest);
        assertEquals(0, ring.getAvailable());
    }

    @Test
    public void whatDoesNotFitIsRefusedWhole() {
        RingBuffer ring = new RingBuffer(8);
        // one slot stays free, so 8 bytes never fit and 7 do
        assertFalse(ring.pushRange(bytes(0, 8), 0, 8));
        assertTrue(ring.pushRange(bytes(0, 7), 0, 7));
        assertEquals(1, ring.getFreeSpace());

        byte[] tooMany = new byte[8];
        assertFalse(ring.pull(tooMany));
        assertEquals(7, ring.getAvailable());
        assertFalse(ring.skip(8));
        assertFalse(ring.skip(0));
    }

    @Test
    public void aFileThatCannotBeWrittenLeavesTheBytesBufferedAndIsReported() throws Exception {
        RingBuffer ring = new RingBuffer(16);
        ring.pushData(bytes(0, 8));
        File file = File.createTempFile("record", ".pcm");
        try (RandomAccessFile readOnly = new RandomAccessFile(file, "r")) {
            assertFalse(ring.flushToFiles(8, readOnly, readOnly, 0.2f, false));
        }
        assertEquals(8, ring.getAvailable());
    }
}
