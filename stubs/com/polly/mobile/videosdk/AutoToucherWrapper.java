// Stand-in for the video SDK's (com.polly.mobile) native frame helpers, done in Java: quarter turns of an
// I420 frame, I420 to RGBA and the black-frame test. Skin smoothing is the SDK's own filter and is not
// reproduced: the frame is left as it is.
package com.polly.mobile.videosdk;

import java.nio.ByteBuffer;

public final class AutoToucherWrapper {
    private AutoToucherWrapper() {
    }

    public static void bigo_rotate90(byte[] dst, byte[] src, int width, int height) {
        rotate(dst, src, width, height, true);
    }

    public static void bigo_rotate270(byte[] dst, byte[] src, int width, int height) {
        rotate(dst, src, width, height, false);
    }

    private static void rotate(byte[] dst, byte[] src, int width, int height, boolean clockwise) {
        int ySize = width * height;
        rotatePlane(dst, 0, src, 0, width, height, clockwise);
        rotatePlane(dst, ySize, src, ySize, width / 2, height / 2, clockwise);
        rotatePlane(dst, ySize + ySize / 4, src, ySize + ySize / 4, width / 2, height / 2, clockwise);
    }

    private static void rotatePlane(byte[] dst, int dstOff, byte[] src, int srcOff, int w, int h, boolean clockwise) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int target = clockwise ? x * h + (h - 1 - y) : (w - 1 - x) * h + y;
                dst[dstOff + target] = src[srcOff + y * w + x];
            }
        }
    }

    public static void bigo_touchimageWithStrength(byte[] data, int width, int height, int mode, int strength) {
    }

    /** I420 to RGBA with BT.601 coefficients, or BT.709 when matrix is 709; fullRange 1 keeps 0..255 luma. */
    public static void bigo_yuv420ToRgba(ByteBuffer dst, byte[] src, int width, int height, int fullRange, int matrix) {
        double kr = matrix == 709 ? 0.2126 : 0.299;
        double kb = matrix == 709 ? 0.0722 : 0.114;
        double kg = 1 - kr - kb;
        int ySize = width * height;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int c = (row / 2) * (width / 2) + col / 2;
                double y = src[row * width + col] & 0xff;
                double u = (src[ySize + c] & 0xff) - 128;
                double v = (src[ySize + ySize / 4 + c] & 0xff) - 128;
                if (fullRange != 1) {
                    y = (y - 16) * 255 / 219;
                    u = u * 255 / 224;
                    v = v * 255 / 224;
                }
                double r = y + 2 * (1 - kr) * v;
                double b = y + 2 * (1 - kb) * u;
                double g = (y - kr * r - kb * b) / kg;
                int p = (row * width + col) * 4;
                dst.put(p, (byte) VideoTransform.clamp(r));
                dst.put(p + 1, (byte) VideoTransform.clamp(g));
                dst.put(p + 2, (byte) VideoTransform.clamp(b));
                dst.put(p + 3, (byte) 0xff);
            }
        }
    }

    /** True when at least ratio of the luma samples are below threshold. */
    public static boolean IsBlackFrame(byte[] data, int width, int height, int threshold, float ratio) {
        int ySize = width * height;
        if (ySize <= 0) {
            return false;
        }
        int dark = 0;
        for (int i = 0; i < ySize; i++) {
            if ((data[i] & 0xff) < threshold) {
                dark++;
            }
        }
        return dark >= ratio * ySize;
    }
}
