package com.quavovo.hsing.score;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Scoring hears the singer through PitchDetector: 16-bit PCM turned into floats by PcmConverter
 * gives the pitch of the voice, and silence gives none (-1).
 */
public class PitchDetectorTest {
    private static final int RATE = 44100;
    private static final int SIZE = 2048;

    /** A 16-bit little-endian mono tone of the given frequency. */
    private static byte[] tone(double hz) {
        byte[] pcm = new byte[SIZE * 2];
        for (int i = 0; i < SIZE; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * hz * i / RATE));
            pcm[2 * i] = (byte) (s & 0xff);
            pcm[2 * i + 1] = (byte) ((s >> 8) & 0xff);
        }
        return pcm;
    }

    @Test
    public void pcmToneGivesItsPitch() {
        PitchDetector detector = new PitchDetector(RATE, SIZE);
        assertEquals(441f, detector.detectPitch(PcmConverter.bytesToFloats(tone(441))), 3f);
        assertEquals(220.5f, detector.detectPitch(PcmConverter.bytesToFloats(tone(220.5))), 2f);
    }

    /** The score bar turns the sung pitch into its note (C 0 ... B 11): A4 is 9, middle C is 0, C5 is 0. */
    @Test
    public void sungPitchGivesItsNote() {
        PitchDetector detector = new PitchDetector(RATE, SIZE);
        assertEquals(9, ScoreDrawView.frequencyToNote(detector.detectPitch(PcmConverter.bytesToFloats(tone(441)))));
        assertEquals(0, ScoreDrawView.frequencyToNote(261.63f));
        assertEquals(0, ScoreDrawView.frequencyToNote(523.31f));
    }

    @Test
    public void silenceHasNoPitch() {
        PitchDetector detector = new PitchDetector(RATE, SIZE);
        assertEquals(-1f, detector.detectPitch(PcmConverter.bytesToFloats(new byte[SIZE * 2])), 0f);
    }

    @Test
    public void pcmBytesAreSignedLittleEndian() {
        float[] samples = PcmConverter.bytesToFloats(new byte[]{0x34, (byte) 0xFF, 0x00, 0x01});
        assertEquals(-204f, samples[0], 0f);
        assertEquals(256f, samples[1], 0f);
    }
}
