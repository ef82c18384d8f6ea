package com.dorlerex.sdk.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * The voice SDK's file decoder, on the device's extractor and an AAC decoder that passes samples
 * through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidFileDecoderTest.ShadowReleasedCodecs.class)
public class AndroidFileDecoderTest {
    /** The device's codecs, counting those released. */
    @Implements(MediaCodec.class)
    public static class ShadowReleasedCodecs extends ShadowMediaCodec {
        public static volatile int released;

        @Implementation
        protected void native_release() {
            released++;
        }
    }

    // A song decoded to its end, then a second song started on the same decoder: the first song's
    // codec is released, and the second song is decoded from its start.
    @Test
    public void aSecondSongReleasesTheFirstsCodecAndIsDecoded() throws Exception {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 1000000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/songs/a.m4a"), format, new byte[2048]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/songs/b.m4a"), format, new byte[2048]);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        AndroidFileDecoder decoder = new AndroidFileDecoder();
        decoder.setFile("/songs/a.m4a");
        assertEquals(0, decoder.start(44100, true));
        while ((int) decoder.doFileDecode() != -1) {
            // to the end of the first song
        }
        ShadowReleasedCodecs.released = 0;

        decoder.setFile("/songs/b.m4a");
        assertEquals(0, decoder.start(44100, true));
        assertEquals(1, ShadowReleasedCodecs.released);
        int size = 0;
        for (int call = 0; call < 3 && size == 0; call++) {
            size = (int) decoder.doFileDecode();     // 0 while the codec has no output ready
        }
        assertTrue(size > 0);
    }
}
