/*
 * Declares static native pitch functions backed by a native library that loads when the class
 * initializes.
 */
package com.quavovo.hsing.score;

public class PitchJni {
    public static native void create(float sampleRate, double threshold);

    public static native void destroy();

    public static native float getPitch(byte[] audioBuffer);

    static {
        System.loadLibrary("apm-encryption");
    }
}
