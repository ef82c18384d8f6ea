package video.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import app.audio.decode.AudioListener;

import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.UrlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A duet video's audio decoded to the accompaniment PCM file, on an AAC decoder that, as real ones
 * do, hands out each sample's PCM one sample later.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamWriterTest {

    private static byte[] writePcmOf(String path) throws Exception {
        ByteBuffer held = ByteBuffer.allocate(1024);
        held.flip();
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> {
            out.put(held);
            held.clear();
            held.put(in);
            held.flip();
        }));
        FileUtil.createFolders();               // as StartActivity does
        new File(UrlConfig.rootDir).mkdirs();   // fixed at the first test's (deleted) cache dir
        CountDownLatch ready = new CountDownLatch(1);
        StreamWriter writer = new StreamWriter(path);
        writer.start(new AudioListener() {
            @Override
            public void onCaptureReady() {
                ready.countDown();
            }
        });
        assertTrue(ready.await(5, TimeUnit.SECONDS));
        writer.stop();
        return Files.readAllBytes(Paths.get(UrlConfig.decodedAccompanyPcmPath));
    }

    private static byte[] samples(int size, int value) {
        byte[] data = new byte[size];
        java.util.Arrays.fill(data, (byte) value);
        return data;
    }

    @Test
    public void theLastSamplesPcmIsWritten() throws Exception {
        byte[] track = samples(4096, 7);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/mv/duet.mp4"), format, track);
        assertArrayEquals(track, writePcmOf("/mv/duet.mp4"));
    }

    // A karaoke video with the sung song and the accompaniment as two audio tracks: the first
    // track alone is decoded.
    @Test
    public void onlyTheFirstAudioTrackIsDecoded() throws Exception {
        byte[] first = samples(2048, 1);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/mv/two.mp4"), format, first);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/mv/two.mp4"), format, samples(2048, 2));
        assertArrayEquals(first, writePcmOf("/mv/two.mp4"));
    }
}
