package com.quavovo.hsing.media.frame;

import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;

import com.dorlerex.sdk.channel.AndroidFileDecoderTest.ShadowReleasedCodecs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * A clip's frames decoded on the device's extractor and an H.264 decoder that yields no image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReleasedCodecs.class)
public class FrameCacheReaderTest {
    // A clip played once to its end: the reader's thread ends and the clip's decoder is released.
    @Test
    public void aClipPlayedToItsEndReleasesItsCodec() throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64);
        format.setLong(MediaFormat.KEY_DURATION, 1000000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/mv/clip.mp4"), format, new byte[4096]);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        ShadowReleasedCodecs.released = 0;
        FrameCacheReader reader = new FrameCacheReader("/mv/clip.mp4", false, true);
        reader.release();                       // starts decoding, as an effect's update does
        for (int wait = 0; wait < 100 && ShadowReleasedCodecs.released == 0; wait++) {
            Thread.sleep(20);
        }
        reader.prepare();
        assertEquals(1, ShadowReleasedCodecs.released);
    }
}
