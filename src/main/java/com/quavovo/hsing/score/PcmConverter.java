/*
 * Converts little-endian byte buffers into numbers. It reads single ints for the note file reader,
 * and turns 16-bit PCM samples into floats or shorts for pitch detection.
 */
package com.quavovo.hsing.score;

public class PcmConverter {

    public static int readInt(byte[] buf, int offset) {
        // Each byte is masked to 0..255 before shifting, so bytes 01 00 00 00 give 1, and FF FF FF
        // FF give -1 once the top shift wraps.
        return ((buf[offset + 3] & 0xff) << 24) + ((buf[offset + 2] & 0xff) << 16) + ((buf[offset + 1] & 0xff) << 8) + (buf[offset] & 0xff);
    }

    public static int[] bytesToInts(byte[] bytes) {
        int[] ints = new int[bytes.length / 4];
        for (int i = 0; i < ints.length; i++) {
            // Little-endian: byte 3 is the highest byte, followed by bytes 2, 1 and 0.
            ints[i] = (bytes[4 * i + 3] & 0xff) << 24 | (bytes[4 * i + 2] & 0xff) << 16 | (bytes[4 * i + 1] & 0xff) << 8 | (bytes[4 * i + 0] & 0xff);
        }
        return ints;
    }

    //PCM
    public static float[] bytesToFloats(byte[] bytes) {
        float[] floats = new float[(bytes.length + 1) / 2];
        for (int i = 0; i < bytes.length / 2; i++) {
            // The low byte is masked to unsigned and the high byte keeps its sign, so bytes 00 FF
            // give -256 and FF 7F give 32767.
            floats[i] = ((0x00FF & bytes[2 * i + 0]) + (bytes[2 * i + 1] << 8));
        }
        // An odd trailing byte becomes a last sample holding only that byte's signed value.
        if (bytes.length % 2 != 0)
            floats[floats.length - 1] = bytes[bytes.length - 1];
        return floats;
    }

    public static short[] bytesToShorts(byte[] bytes) {
        short[] shorts = new short[(bytes.length + 1) / 2];
        for (int i = 0; i < bytes.length / 2; i++) {
            // Both bytes are masked, and the cast to short takes the sign from bit 15.
            shorts[i] = (short) ((0x00FF & bytes[2 * i + 0]) | ((0x00FF & bytes[2 * i + 1]) << 8));
        }
        if (bytes.length % 2 != 0)
            shorts[shorts.length - 1] = bytes[bytes.length - 1];
        return shorts;
    }
}
