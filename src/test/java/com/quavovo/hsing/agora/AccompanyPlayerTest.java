/*
 * Checks that picking a second song while the first is still being decoded leaves only the second
 * song's audio in sdec.pcm. The CopyDecoder shadow replaces the native decoder with a byte copy,
 * so the decoded file should equal the picked mp3 byte for byte. The first song is 4,000,000 bytes
 * of 'A', and the second, picked 50 ms later, is 20,000 bytes of 'B'. The test waits until no
 * thread named playAccompanyThraed is alive; any 'A' byte or extra length in the output then fails
 * the comparison.
 */
package com.quavovo.hsing.agora;

import static org.junit.Assert.assertArrayEquals;

import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import JNI.pack.AudioJNI;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccompanyPlayerTest.CopyDecoder.class)
public class AccompanyPlayerTest {

    @After
    public void tearDown() {
        // The player is a singleton, so it is released after each test.
        AccompanyPlayer.getInstance().release();
    }

    @Test
    public void aSongPickedWhileTheLastOneStillDecodesIsDecodedAloneIntoTheAccompanimentFile() throws Exception {
        FileUtil.createFolders();
        File first = song("first.mp3", 'A', 4_000_000);
        File second = song("second.mp3", 'B', 20_000);
        AccompanyPlayer player = AccompanyPlayer.getInstance();
        player.playAccompany(first.getPath(), false, true);
        Thread.sleep(50);
        player.playAccompany(second.getPath(), false, true);
        AppFixtures.waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("playAccompanyThraed")));
        assertArrayEquals(Files.readAllBytes(second.toPath()),
                Files.readAllBytes(new File(FileUtil.parentPath() + "/sdec.pcm").toPath()));
    }

    private static File song(String name, char fill, int size) throws Exception {
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) fill);
        File file = new File(FileUtil.parentPath(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** A decoder that hands back the song's bytes as 44.1 kHz audio. */
    @Implements(AudioJNI.class)
    public static class CopyDecoder {
        @Implementation
        protected static int lameDecoding(long id, byte[] mp3Buffer, byte[] pcmBuffer, int channel) {
            System.arraycopy(mp3Buffer, 0, pcmBuffer, 0, mp3Buffer.length);
            return mp3Buffer.length;
        }

        @Implementation
        protected static int getSampleRate(long id) {
            // Returns a fixed 44.1 kHz rate for every decoder id.
            return 44100;
        }
    }
}
