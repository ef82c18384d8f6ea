package com.quavovo.hsing.score;

import static org.junit.Assert.assertEquals;

import com.quavovo.hsing.model.WaveWord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The score bar reads a song's notes with WaveWordLoader: 16-byte records of four little-endian
 * ints (tone, second field, length, start time), each masked with (file length / 4) ^ 0x00ffa45d.
 */
public class WaveWordLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes the records masked as the file format has them; extra bytes follow unmasked. */
    private File write(int[][] records, int extra) throws IOException {
        int len = records.length * 16 + extra;
        int key = (len / 4) ^ 0x00ffa45d;
        byte[] bytes = new byte[len];
        int i = 0;
        for (int[] r : records) {
            for (int v : r) {
                int m = v ^ key;
                bytes[i++] = (byte) m;
                bytes[i++] = (byte) (m >> 8);
                bytes[i++] = (byte) (m >> 16);
                bytes[i++] = (byte) (m >> 24);
            }
        }
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    @Test
    public void readsNotesAndChainsTheirStartTimes() throws IOException {
        List<WaveWord> words = WaveWordLoader.load(write(new int[][]{{12, 1, 400, 1000}, {15, 2, 600, 1500}}, 0));

        assertEquals(2, words.size());
        WaveWord first = words.get(0);
        assertEquals(12, first.level);
        assertEquals(1, first.position);
        assertEquals(400, first.lastTime);
        assertEquals(1000, first.startTime);
        // Each note ends where the next one starts; the last keeps its own length.
        assertEquals(1500, first.nextStartTime);
        assertEquals(15, words.get(1).level);
        assertEquals(600, words.get(1).nextStartTime);
    }

    @Test
    public void keepsTheWholeRecordsOfATruncatedFile() throws IOException {
        List<WaveWord> words = WaveWordLoader.load(write(new int[][]{{7, 0, 300, 2000}}, 6));

        assertEquals(1, words.size());
        assertEquals(7, words.get(0).level);
        assertEquals(2000, words.get(0).startTime);
    }
}
