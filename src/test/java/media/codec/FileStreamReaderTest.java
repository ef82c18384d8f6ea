package media.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * MvComposer2 reads the accompaniment and vocal PCM in fixed chunks through FileStreamReader: a
 * read fills the chunk while the file lasts, the last one is short, and then -1 ends the stream.
 */
public class FileStreamReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsChunksUntilTheEnd() throws IOException {
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        }
        FileStreamReader reader = new FileStreamReader(f);
        reader.open();
        byte[] chunk = new byte[4];

        assertEquals(4, reader.read(chunk));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, chunk);
        assertEquals(6, reader.available());
        byte[] big = new byte[8];
        assertEquals(6, reader.readRange(big, 1, 7));
        assertArrayEquals(new byte[]{0, 5, 6, 7, 8, 9, 10, 0}, big);
        assertEquals(-1, reader.read(chunk));
        reader.close();
    }

    @Test
    public void aFileThatDoesNotOpenReadsAsEnded() {
        FileStreamReader reader = new FileStreamReader(new File(tmp.getRoot(), "missing.pcm"));
        reader.open();
        byte[] chunk = new byte[4];

        assertEquals(-1, reader.read(chunk));
        assertEquals(0, reader.available());
        assertArrayEquals(new byte[4], chunk);
    }
}
