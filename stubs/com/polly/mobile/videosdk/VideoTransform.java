// Stand-in for the video SDK's (com.polly.mobile) native pixel converters, done in Java: I420 (YUV 4:2:0
// planar) to and from NV21, RGBA to I420, and a half turn of an I420 frame.
package com.polly.mobile.videosdk;

/**
 * The converters assume I420 as a width*height Y plane followed by U and V planes of ySize/4 bytes
 * each; the NV21 swaps rebuild chroma in a scratch array before copying it back, and clamp rounds
 * to the nearest integer, then limits to 0..255.
 */
public final class VideoTransform {
    private VideoTransform() {
    }

    public static void convertNv21toYuv420p(byte[] data, int width, int height) {
        int ySize = width * height;
        int quarter = ySize / 4;
        byte[] chroma = new byte[quarter * 2];
        for (int i = 0; i < quarter; i++) {
            chroma[i] = data[ySize + 2 * i + 1];
            chroma[quarter + i] = data[ySize + 2 * i];
        }
        System.arraycopy(chroma, 0, data, ySize, chroma.length);
    }

    public static void convert420ptoNv21(byte[] data, int width, int height) {
        int ySize = width * height;
        int quarter = ySize / 4;
        byte[] chroma = new byte[quarter * 2];
        for (int i = 0; i < quarter; i++) {
            chroma[2 * i] = data[ySize + quarter + i];
            chroma[2 * i + 1] = data[ySize + i];
        }
        System.arraycopy(chroma, 0, data, ySize, chroma.length);
    }

    /** BT.601 coefficients, or BT.709 when matrix is 709; fullRange keeps 0..255 luma. */
    public static void convertRGBAto420p(byte[] dst, byte[] rgba, int width, int height, boolean fullRange, int matrix) {
        double kr = matrix == 709 ? 0.2126 : 0.299;
        double kb = matrix == 709 ? 0.0722 : 0.114;
        double kg = 1 - kr - kb;
        double yScale = fullRange ? 1 : 219.0 / 255;
        double cScale = fullRange ? 1 : 224.0 / 255;
        int yOffset = fullRange ? 0 : 16;
        int ySize = width * height;
        int uBase = ySize;
        int vBase = ySize + ySize / 4;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = (row * width + col) * 4;
                int r = rgba[p] & 0xff;
                int g = rgba[p + 1] & 0xff;
                int b = rgba[p + 2] & 0xff;
                double y = kr * r + kg * g + kb * b;
                dst[row * width + col] = (byte) clamp(y * yScale + yOffset);
                if ((row & 1) == 0 && (col & 1) == 0) {
                    int c = (row / 2) * (width / 2) + col / 2;
                    dst[uBase + c] = (byte) clamp((b - y) / (2 * (1 - kb)) * cScale + 128);
                    dst[vBase + c] = (byte) clamp((r - y) / (2 * (1 - kr)) * cScale + 128);
                }
            }
        }
    }

    /** Turns an I420 frame by 180 degrees in place. */
    public static void upsideDownYv12(byte[] data, int width, int height) {
        int ySize = width * height;
        reverse(data, 0, ySize);
        reverse(data, ySize, ySize / 4);
        reverse(data, ySize + ySize / 4, ySize / 4);
    }

    private static void reverse(byte[] data, int start, int length) {
        for (int i = start, j = start + length - 1; i < j; i++, j--) {
            byte t = data[i];
            data[i] = data[j];
            data[j] = t;
        }
    }

    static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
